/*
 * Passes client events on to every registered TaskListener: list resets become onTasksChanged and
 * single-task changes become onTaskUpdated. Its constructor makes it the client's observer and
 * refreshable.
 */
package com.lanreza.eletube.download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Dispatch events to task listeners
 */
public final class ListenerDispatcher implements TaskObserver, Refreshable {
	final DownloadClient client;
	List listeners;

	ListenerDispatcher(DownloadClient client) {	
		this.client = client;
		listeners = new ArrayList(); /*<TaskListener>*/
		client.observer = this;
		client.refreshable = this;
	}
	
	@Override
	public final void onTasksReset() {
		TaskListener t;
		// The update clause runs after the body assigns t, so each listener is called once per
		// event.
		for (Iterator i = listeners.iterator(); i.hasNext(); t.onTasksChanged()) {
			t = (TaskListener) i.next();
		}
	}

	@Override
	public final void onTaskChanged(VideoTask videotask) {
		TaskListener t;
		for (Iterator i = listeners.iterator(); i.hasNext(); t.onTaskUpdated(videotask)) {
			t = (TaskListener) i.next();
		}		
	}

	@Override
	public final void onRefresh() {

		for (Object t : listeners) {
			
		}

	}	
}
