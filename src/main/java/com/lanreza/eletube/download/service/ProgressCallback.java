/*
 * Receives each byte delta written while a stream is saved.
 */
package com.lanreza.eletube.download.service;

interface ProgressCallback {
    void onProgress(long bytes);
}
