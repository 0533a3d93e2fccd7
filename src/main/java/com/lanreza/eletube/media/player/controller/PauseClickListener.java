/*
 * Installed as the player's pause-click handler. It logs a pause analytics event only after
 * autoPlay has been turned off on its PlayerVideoView, and otherwise does nothing.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.View;

import com.lanreza.eletube.Analytics;

final class PauseClickListener implements View.OnClickListener {
    final PlayerVideoView outer;

    PauseClickListener(PlayerVideoView playerVideoView) {
        this.outer = playerVideoView;
    }

    @Override
    public final void onClick(View view) {
        if (!this.outer.autoPlay) {
            Analytics.getInstance().log("video_action", "action", "pause");
        }
    }
}
