/*
 * Handles the end of preparation for a PlayerVideoView. It reports preparation, forwards it to the
 * view's own prepared listener, copies the video size into the view and fixes the surface holder
 * to that size. A pending seekWhenPrepared is applied and cleared, and playback is started when
 * the controller's state is 3, but for a video of known size only once the surface already has
 * that size. The listener's own one-shot seek runs last, so it overrides the earlier seek.
 */
package com.lanreza.eletube.media.player.view;

import android.util.Log;

import com.lanreza.eletube.media.player.engine.PlayerBackend;
import com.lanreza.eletube.media.player.engine.PreparedListener;

final class PrepareListener implements PreparedListener {
	
	final PlayerVideoView videoView;
	
	/**
	 * One-shot seek passed to seekTo after any seekWhenPrepared and reset to 0 once used; 0 or
	 * below means none.
	 */
	private int seekPosition;

	public PrepareListener(PlayerVideoView videoView, int position){
		this.videoView = videoView;
		this.seekPosition = position;
	}
	
	public void setSeekPosition(int seekPosition){
		this.seekPosition = seekPosition;
	}
	
	@Override
	public void onPrepared(PlayerBackend mp) {

		Log.e(videoView.TAG, "statistics onPrepared time = " + System.currentTimeMillis());
		PlayerVideoView.reportPrepared(videoView);
		if (videoView.onPreparedListener != null) {
			videoView.onPreparedListener.onPrepared(videoView.player);
		}
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();

		// E.g. a 1280x720 video on a 1920x1080 surface neither seeks nor starts here, while on a
		// 1280x720 surface it does; a zero width or height skips the size check entirely.
		if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
			videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
			
			if (videoView.surfaceWidth == videoView.videoWidth
					&& videoView.surfaceHeight == videoView.videoHeight) {
				if (videoView.seekWhenPrepared != 0) {
					Log.i(videoView.TAG, "onPrepared mSeekWhenPrepared1 = " + videoView.seekWhenPrepared);
					videoView.seekTo(videoView.seekWhenPrepared);
					PlayerVideoView.clearSeekState(videoView);
				}
				// play state 3 means playing
				if(videoView.controller != null 
						&& videoView.controller.getPlayState() == 3){
					videoView.startPlayback();
				}
			}
		} else {
			if (videoView.seekWhenPrepared != 0) {
				Log.i(videoView.TAG, "onPrepared mSeekWhenPrepared2 = " + videoView.seekWhenPrepared);
				videoView.seekTo(videoView.seekWhenPrepared);
				PlayerVideoView.clearSeekState(videoView);
			}
			if(videoView.controller != null && videoView.controller.getPlayState() == 3){
				videoView.startPlayback();
			}
		}
		Log.i(videoView.TAG, "onPrepared position = " + seekPosition);
		if(seekPosition > 0){
			Log.i(videoView.TAG, "seekTo position = " + seekPosition);
			videoView.seekTo(seekPosition);
			seekPosition = 0;
		}
		// state 1 is the error state
		if (videoView.currentState == 1 && videoView.player != null) {
			videoView.setVolume(videoView.volume, 0.0f);
		}
	}
}
