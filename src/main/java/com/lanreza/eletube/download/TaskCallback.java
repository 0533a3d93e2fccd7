package com.lanreza.eletube.download;

import android.os.Message;

import com.lanreza.eletube.download.service.DownloadCallbackStub;

final class TaskCallback extends DownloadCallbackStub {
	final DownloadClient client;

	TaskCallback(DownloadClient client1) {
		client = client1;
	}

	@Override
	public final void onTaskChanged(VideoTask videotask) {
		Message message = new Message();
		message.obj = videotask;
		client.handler.sendMessage(message);
	}	
}
