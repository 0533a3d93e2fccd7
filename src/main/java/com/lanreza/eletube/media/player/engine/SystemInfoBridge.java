/*
 * Adapts android.media.MediaPlayer's info callback to InfoListener, passing only what and dropping
 * extra.
 */
package com.lanreza.eletube.media.player.engine;

import android.media.MediaPlayer;

final class SystemInfoBridge implements MediaPlayer.OnInfoListener {

    final InfoListener listener;

    final SystemPlayer backend;

    SystemInfoBridge(SystemPlayer systemPlayer, InfoListener infoListener) {
        this.backend = systemPlayer;
        this.listener = infoListener;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // For example, what is 701 when buffering starts and 702 when it ends, which matches
        // SystemPlayer's code getters.
        return this.listener.onInfo(what);
    }
}
