/*
 * createPlayer attaches this seek listener, and onSeek records only the target time in
 * milliseconds and the status flag the player passes, changing no state.
 */
package com.lanreza.eletube.media.player.activity.player;

import android.util.Log;

import com.lanreza.eletube.media.player.SeekListener;

/**
 * Logs the seek position and status only.
 */
final class SeekHandler implements SeekListener {
    final PlayerController controller;

    SeekHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSeek(int msec, boolean status) {
        Log.i(PlayerController.TAG, "onSeekTo mesc = " + msec + " status" + status);
    }
}
