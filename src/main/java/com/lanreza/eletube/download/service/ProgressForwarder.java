package com.lanreza.eletube.download.service;

/**
 * Feeds saveStream byte deltas into the owner's task; the UI refreshes only when speedMeter.addBytes
 * returns true.
 */
final class ProgressForwarder implements ProgressCallback {
    final SegmentDownloadWorker worker;

    ProgressForwarder(SegmentDownloadWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void onProgress(long bytes) {
        worker.owner.task.downloadedBytes += bytes;
        worker.owner.task.resumeOffset += bytes;
        worker.owner.task.totalSize += bytes;

        if (worker.owner.speedMeter.addBytes(bytes)) {
            worker.owner.updateProgress(false);
        }
    }
}
