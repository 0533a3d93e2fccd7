package com.lanreza.eletube.media.player.controller;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

/**
 * Process-wide holder of the inline (premiere) player, so only one exists at a time.
 */
public final class PlayerHolder {

    private static PlayerHolder instance = null;

    public MutiCoreMediaPlayer player;

    private PlayerHolder() {
    }

    public static synchronized PlayerHolder getInstance() {
        if (instance == null) {
            instance = new PlayerHolder();
        }
        return instance;
    }
}
