/*
 * Posted to the view by the surface callback to call the controller's start when the queue reaches
 * it.
 */
package com.lanreza.eletube.media.player.view;

final class ResumeRunnable implements Runnable {
	final PlayerSurfaceCallback callback; 
	
	ResumeRunnable(PlayerSurfaceCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void run() {
		callback.videoView.controller.start();
	}

}
