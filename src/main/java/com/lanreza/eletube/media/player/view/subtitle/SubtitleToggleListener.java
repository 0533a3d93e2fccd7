/*
 * Notified when a subtitle language is switched on or off.
 */
package com.lanreza.eletube.media.player.view.subtitle;

public interface SubtitleToggleListener {
	
	void onSubtitleToggled(String lang, boolean enable);
}
