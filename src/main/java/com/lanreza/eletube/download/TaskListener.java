/*
 * Receives single-task updates and whole-list changes passed on by ListenerDispatcher.
 */
package com.lanreza.eletube.download;

public interface TaskListener {

	void onTaskUpdated(VideoTask videotask);
	void onTasksChanged();
}
