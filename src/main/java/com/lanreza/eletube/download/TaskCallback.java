package com.lanreza.eletube.download;

import android.os.Message;

import com.lanreza.eletube.download.service.DownloadCallbackStub;

final class TaskCallback extends DownloadCallbackStub {
	final DownloadClient client;

	TaskCallback(DownloadClient client) {
		this.client = client;
	}

	@Override
	public final void onTaskChanged(VideoTask videotask) {
		Message message = new Message();
		// A copy, as a call from the service's separate process brings: in one process the task
		// would come by reference, and could read DONE before the service sets its final path.
		message.obj = new VideoTask(videotask);
		client.handler.sendMessage(message);
	}	
}
