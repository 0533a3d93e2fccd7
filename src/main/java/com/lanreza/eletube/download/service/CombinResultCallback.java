/*
 * Receives the result of the audio and video merge started by DownloadJob.mergeAudio and ends the
 * task. Status 0 is success. The video-only file and the ".audio" file are then deleted and the
 * merged ".mp4" is renamed onto the task path before DONE is reported. Any other status records
 * error -9030 and reports FAILURE. Both outcomes are logged to Analytics with the file and video
 * info.
 */
package com.lanreza.eletube.download.service;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.download.TaskStatus;

import java.io.File;

final class CombinResultCallback implements StatusListener {
	final DownloadJob downloader;
	
	CombinResultCallback(DownloadJob downloader) {
		super();
		this.downloader = downloader;
	}
	
	@Override
	public final void onStatusChanged(int status) {
		if(status == 0) {
			new File(this.downloader.task.filePath).delete();
			new File(this.downloader.task.filePath + ".audio").delete();
			new File(this.downloader.task.filePath + ".mp4").renameTo(new File(this.downloader.task.filePath));
			this.downloader.manager.onDownloadFinished(this.downloader, this.downloader.task, TaskStatus.DONE);
		}
		else {
			this.downloader.task.video.setDowloadLastError("merging ret=" + status, -9030);
			this.downloader.manager.onDownloadFinished(this.downloader, this.downloader.task, TaskStatus.FAILURE);
		}

		String fileInfo = this.downloader.task.video.toFileInfoJsonString();
		String videoInfo = this.downloader.task.video.toVideoinfoJsonString();
		Analytics.getInstance().log(
				"combin",
				new String[]{
						"ret",""+status,
						"videoinfo",videoInfo,
						"fileinfo",fileInfo,
				} );

		this.downloader.log("CombinTask onResult param:" + status);
	}
}
