/*
 * Broadcast receiver for a PlayerVideoView. It pauses the player when a headset is unplugged or
 * the screen turns off, and restarts it when a headset is plugged in while the screen is on and
 * the player is prepared. It records screen state in the view's screenOn flag.
 */
package com.lanreza.eletube.media.player.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeadsetScreenReceiver extends BroadcastReceiver {
    final PlayerVideoView outer;

    HeadsetScreenReceiver(PlayerVideoView playerVideoView) {
        this.outer = playerVideoView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra("state")) {
            // In the headset plug broadcast, state 0 means unplugged and 1 means plugged.
            if (intent.getIntExtra("state", -1) == 0) {
                if (this.outer.player != null && this.outer.player.isPlaying()) {
                    this.outer.player.pause();
                }
            } else if (this.outer.player != null && 1 == intent.getIntExtra("state", -1) && this.outer.player.isPrepared() && this.outer.player != null && this.outer.screenOn) {
                this.outer.player.start();
            }
        }
        if (intent != null && intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            this.outer.screenOn = false;
            if (this.outer.player != null && this.outer.player.isPlaying()) {
                this.outer.player.pause();
            }
        } else if (intent != null && intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            // screenOn gates the restart in the headset branch above, so plugging in while the
            // screen is off does not start playback.
            this.outer.screenOn = true;
        }
    }
}
