/*
 * Walks one language's cue list in order on its own thread, pacing it against the provider's
 * playback position. For each cue it works out the window until the next cue, or until the media's
 * end for the last one. It then posts the text through showSubtitle and waits on the lock until an
 * ack or a resume wakes it. Pause makes the loop wait at its top, stopTimer ends it, and when
 * playback is behind a cue it steps back to the cue at or before the position.
 */
package com.lanreza.eletube.media.player.view.subtitle;

import com.lanreza.eletube.media.player.subtitle.SubtitleLine;

import java.util.HashMap;
import java.util.List;

public final class SubtitleTimerThread extends Thread {
	// timer lock
	private Byte[] lock = new Byte[]{};
	
	/**
	 * Set true on construction so the loop runs once start() is called; false ends it for good.
	 */
	private boolean running = false;
	
	/**
	 * 1 means paused, 0 means running.
	 */
	private int paused = 0;
	
	private List cues;
	
	/**
	 * Index of the next cue to process; the loop increments it before the wait and moves it back
	 * after a seek backwards.
	 */
	private int index = 0;
	
	private SubtitleProvider provider;
	
	// current lang
	private String language;
	
	/**
	 * Shared language-to-enabled map; a disabled language ends this thread the next time it would
	 * show a cue.
	 */
	private HashMap enabled;

	public SubtitleTimerThread(List cues, SubtitleProvider provider, HashMap enabledStates, String lang) {
		this.cues = cues;
		this.provider = provider;
		running = true;
		this.enabled = enabledStates;
		this.language = lang;
	}
	
	/**
	 * Clears the pause and wakes either the wait at the top of the loop or the wait after a posted
	 * cue.
	 */
	public void resumeTimer() {
		running = true;
		paused = 0;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	public void wake() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	/**
	 * Takes effect only when the loop next reaches its top; a cue already on screen is not cut
	 * short.
	 */
	public void pause() {
		paused = 1;
	}
	
	/**
	 * The interrupt breaks whichever wait the thread is in, and the running checks then end the
	 * loop.
	 */
	public void stopTimer() {
		running = false;
		paused = 1;
		this.interrupt();
	}
	
	@Override
	public void run() {
		super.run();
		// An empty cue list ends the thread at once.
		if (cues == null || cues.isEmpty()) {
			return;
		}
		while (running) {
			synchronized (lock) {
				if (!running) {
					break;
				}
				// A thread whose pause is set while it is already past this check still handles
				// its current cue.
				if (paused == 1) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// stop thread
			if (index >= cues.size() || provider == null) {
				running = false;
				break;
			}
			
			index = index < 0 ? 0 : index;
			
			SubtitleLine cue = null;
			try {
				cue = (SubtitleLine) cues.get(index);
			} catch (Exception e) {
			}
			
			if (cue == null) {
				running = false;
				break;
			}
			
			index++;
			long time = cue.getTime();
			// time until the next cue
			long next = -1;
			// A next cue with time 0 or less leaves next at -1, so the media duration is used
			// instead.
			if (index > 0 && index < cues.size()) {
				SubtitleLine nextCue = (SubtitleLine) cues.get(index);
				if (nextCue != null) {
					if (nextCue.getTime() > 0) next = nextCue.getTime() - time;
				}
			}
			// when last cue
			if (next == -1) {
				// Last cue: e.g. cue at 58000 in a 60000 duration gives next 2000.
				long duration = provider.getDuration();
				next = duration - time;
			}
			long end = time + next;
			// current position from media player
			long position = provider.getCurrentPosition();
			// With the position already at or past end the cue is skipped without being shown,
			// which catches up after a forward seek.
			if (position < end) {
				// case of seek back
				if (time > position) {
					// The cue is still ahead of playback: move back to the last cue whose time is
					// at or before the position.
					while (index > 0) {
						SubtitleLine prevCue = null;
						try {
							prevCue = (SubtitleLine) cues.get(index);
						} catch (Exception e) {
						}
						if (prevCue != null && prevCue.getTime() <= position) {
							break;
						}
						index--;
					}
			
				} else {
					if (index != 0) {
						// The language was switched off, so the thread ends rather than waiting.
						if (enabled.containsKey(language) && (Boolean)enabled.get(language)) {
							
							// Joining mid-cue shortens the display; e.g. cue 2000, next cue 5000,
							// position 3000 gives 2000 ms instead of 3000.
							if (time < position && position < end){
								next = end - position;
							}
							
							if (running && provider != null) {
								String text = cue.getText();
								// post under the lock, so that an early ack waits until this thread waits
								synchronized (lock) {
									provider.showSubtitle(language, next, text);
									try {
										lock.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							} else {
								running = false;
								return;
							}
							
						} else {
							running = false;
							return;
						}
					}
				}
			}
		}
		
	}
}
