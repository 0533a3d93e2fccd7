package com.lanreza.eletube.media.player.view;

/**
 * Playback commands issued to a controller. getPlayState returns 3 while playing, which is what
 * PrepareListener checks for.
 */
public interface PlayerControl {
	
	/**
	 * Pause play
	 * */
	void pause();

	/**
	 * Stop play
	 * */
	void stop();

	/**
	 * Reset player view
	 * */
	void reset();

	/**
	 * Exit player activity
	 * */
	void finish();

	/**
	 * Test whether this player is playing
	 * */
	boolean isPlaying();
	
	/**
	 * Release destroy
	 * */
	void release();

	/**
	 * Start play
	 * */
	void start();
	
	/**
	 * Get current state
	 * */
	int getPlayState();
}
