/*
 * Carries one queued refresh; when run, it redraws the task's notice through onTaskUpdateMain.
 */
package com.lanreza.eletube.download.service;

final class NotifyUpdateRunnable implements Runnable {
	final DownloadNotifier owner;
	final MTVideoTask task;

	NotifyUpdateRunnable(DownloadNotifier owner, MTVideoTask task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		this.owner.onTaskUpdateMain (this.task);
	}
}
