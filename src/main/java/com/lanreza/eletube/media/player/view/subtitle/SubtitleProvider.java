/*
 * Playback timing and output for subtitle timers: position, duration, active state, current track
 * and a sink for one line.
 */
package com.lanreza.eletube.media.player.view.subtitle;

import com.lanreza.eletube.media.player.subtitle.Subtitle;

public interface SubtitleProvider {
	
	Subtitle getCurrentTrack();
	
	long getDuration();
	
	long getCurrentPosition();
	
	boolean isActive();
	
	void showSubtitle(String lang, long duration, String content);
}
