/*
 * Dispatches subtitle messages to a weakly held SubtitleManager: what 16 shows a line in the
 * manager's container, and 17 is the ack that wakes that language's timer thread. Messages
 * arriving after the manager is collected are dropped.
 */
package com.lanreza.eletube.media.player.view.subtitle;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class SubtitleHandler extends Handler {

	private WeakReference ownerRef;

	public SubtitleHandler(SubtitleManager owner) {
		super();
		ownerRef = new WeakReference(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		SubtitleManager owner = (SubtitleManager) ownerRef.get();

		if (owner != null) {

			switch (msg.what) {
				// show subtitle
				case 16:{
					// Without a container there is nowhere to draw, so the line is skipped.
					if (owner.container != null) {
						owner.displaySubtitle(msg, owner.container);
					}
					break;
				}
				// subtitle ack
				case 17:{
					owner.notifyWorker(msg);
					break;
				}
				default:
					break;
			}
		}
	}

}
