/*
 * Reacts to the lifecycle of the video view's drawing surface, writing the surface size and holder
 * straight into PlayerVideoView's fields. On creation it either restores a saved seek or opens the
 * video, then attaches the display if a player exists. On a change it records the new size,
 * reattaches the display once prepared and posts a controller start. On destruction it remembers
 * the playback position and stops playback, so the next creation can resume from there.
 */
package com.lanreza.eletube.media.player.view;

import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

final class PlayerSurfaceCallback implements SurfaceHolder.Callback {
	final PlayerVideoView videoView;
	/**
	 * Position read when the surface was destroyed; a positive value is consumed by the next
	 * surfaceCreated and then reset to 0.
	 */
	private int seekPosition;

	PlayerSurfaceCallback(PlayerVideoView videoView){
		this.videoView = videoView;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.i(videoView.TAG, "surfaceChanged w = " + w + " h = " + h);
		holder.setKeepScreenOn(true);
		// Read before surfaceHeight is overwritten below, so it compares the previous surface
		// height with the video height.
		boolean isValidState = videoView.surfaceHeight != videoView.videoHeight;
		videoView.surfaceWidth = w;
		videoView.surfaceHeight = h;
		if (videoView.prepared && videoView.videoWidth == w
				&& videoView.videoHeight == h && isValidState) {
			Log.i(videoView.TAG, "surfaceChanged toStart");
		}
		// state 1 is the error state
		if(videoView.player != null && videoView.currentState != 1){
			// Display reattachment only happens from API level 14, and only on a prepared,
			// unreleased player that still has a holder.
			if (Build.VERSION.SDK_INT >= 14) {
				if (!videoView.released && videoView.surfaceHolder != null && videoView.prepared) {
					PlayerVideoView.attachDisplay(videoView, holder);
				}
			}
		}
		if(videoView.controller != null){
			// Queued on the view rather than called directly, so the controller's start runs after
			// this callback returns.
			videoView.post(new ResumeRunnable(this));
		}
		if (videoView.currentState == 1 && videoView.player != null) {
			videoView.setVolume(videoView.volume, 0.0f);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(videoView.TAG, "surfaceCreated mSeekWhenPrepared1 = " + videoView.seekWhenPrepared + ", position = " + seekPosition);
		videoView.surfaceHolder = holder;
		// A saved position plus a pending source makes restoreSeek resume playback; otherwise the
		// video is opened fresh.
		if(seekPosition > 0  && videoView.pendingSource != null){
			PlayerVideoView.restoreSeek(videoView);
			seekPosition = 0;
		}else{
			videoView.openVideo();
		}
		
		if(videoView.player != null){
			holder.addCallback(videoView.surfaceCallback);
			PlayerVideoView.attachDisplay(videoView, holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(videoView.TAG, "surfaceDestroyed mSeekWhenPrepared1 = " + videoView.seekWhenPrepared + ", position = " + seekPosition);
		videoView.surfaceHolder = null;
		// Captured before stopPlayback so the position survives the stop.
		seekPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
	}

}
