/*
 * Handles the reply to one batch upload. It always clears the in-flight request; on success it
 * deletes the batch file, removes the batch from the queue and flushes again to send the next one.
 * On failure the batch stays first in the queue and the next timed flush retries it.
 */
package com.lanreza.eletube;

import android.util.Log;

import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.net.ContentValidator;

final class UploadCallback implements ContentValidator {
    final AnalyticsUploader uploader;
    final LogBatch batch;

    UploadCallback(AnalyticsUploader uploader, LogBatch batch) {
        this.uploader = uploader;
        this.batch = batch;
    }

    @Override
    public final boolean validate(String json) {
        // Cleared before anything else, so the flush call below, or a later timed flush, can start
        // a new request.
        this.uploader.request = null;
        if(ApiRequest.isSuccess(json)) {
            Log.w("Analytics", "sendOK count=" + this.batch.size());
            batch.delete(uploader.logDir);
            synchronized(this.uploader.batches) {
                this.uploader.batches.remove(this.batch);
            }

            this.uploader.flush();
        } else {
            Log.w("Analytics", "sendError=" + json);
        }

        return false;
    }
}
