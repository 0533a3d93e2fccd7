/*
 * Hook the client calls on list resets and on single-task changes.
 */
package com.lanreza.eletube.download;

interface TaskObserver {
	void onTasksReset();
	void onTaskChanged(VideoTask videotask);
}
