/*
 * Receives a download's progress, success and failure, posted to the main thread by
 * DownloadManager.
 */
package com.lanreza.eletube.net;

/**
 *  下载监听器
 */
public interface DownloadListener {
    void onProgress(long max , long value);
    void onSuccess(String message);
    void onFailure(String message);
}
