/*
 * Notified when a finished task's video is a VID download.
 */
package com.lanreza.eletube.download;

public interface VideoTaskListener {
	
	void onVideoTaskReady(VideoTask videotask);
	
}
