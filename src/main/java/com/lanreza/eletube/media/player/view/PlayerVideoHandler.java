/*
 * Keeps its PlayerVideoView only through a weak reference, so queued messages don't keep the view
 * alive; each message first resolves the view and is ignored once the view has been collected.
 */
package com.lanreza.eletube.media.player.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class PlayerVideoHandler extends Handler {
	
	private WeakReference viewRef;

	public PlayerVideoHandler(PlayerVideoView view) {
		super();
		viewRef = new WeakReference(view);
	}

	@Override
	public void handleMessage(Message msg) {
		PlayerVideoView view = (PlayerVideoView) viewRef.get();
		
		if (view != null) {

			switch (msg.what) {
			
				default:
					break;
	
			}
		}
	}

}
