/*
 * Runs the uploader's flush on the thread of the handler it was posted to.
 */
package com.lanreza.eletube;

final class FlushRunnable implements Runnable {

    final FlushTimerTask task;

    FlushRunnable(FlushTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.uploader.flush();
    }
}
