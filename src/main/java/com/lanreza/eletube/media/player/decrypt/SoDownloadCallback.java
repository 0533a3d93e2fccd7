/*
 * Receives the outcome of the library download started by DecrypterLibUpdater. Success records the
 * padded version under decrypt_so_time. Both outcomes clear the updater's downloader so that
 * checkUpdate can start another download. A failure leaves the stored version as it was, so the
 * next check with the same value tries again.
 */
package com.lanreza.eletube.media.player.decrypt;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.net.DownloadListener;
import com.lanreza.eletube.utils.TimeUtils;

final class SoDownloadCallback implements DownloadListener {
    final String version;
    final DecrypterLibUpdater owner;
    SoDownloadCallback(DecrypterLibUpdater updater, String anVersion) {
        this.owner = updater;
        this.version = anVersion;
    }

    @Override
    public final void onProgress(long total, long progress) {
        android.util.Log.i("SimpleDownload", "total:" + total + ",progress:" + progress);
    }

    @Override
    public final void onSuccess(String filePath) {
        if(!TimeUtils.isEmpty(this.version)) {
            AppConfig.putSetting("decrypt_so_time", this.version);
        }

        android.util.Log.i("SimpleDownload", "download success:" + filePath);
        this.owner.downloader = null;
    }

    @Override
    public final void onFailure(String message) {
        android.util.Log.i("SimpleDownload", "download error:" + message);
        this.owner.downloader = null;
    }

}
