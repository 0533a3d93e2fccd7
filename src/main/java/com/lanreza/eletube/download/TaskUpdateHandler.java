/*
 * Passes each message's task to DownloadClient.updateTask on the handler's thread, so service
 * callbacks change the task lists only there.
 */
package com.lanreza.eletube.download;

import android.os.Handler;
import android.os.Message;

final class TaskUpdateHandler extends Handler {
	final DownloadClient client;
	
	TaskUpdateHandler(DownloadClient client) {
		this.client = client;
	}

	@Override
	public final void handleMessage(Message message) {
		client.updateTask((VideoTask) message.obj);
	}
}
