/*
 * Loads a source URL with a state value and reads the playback time.
 */
package com.lanreza.eletube.media.player.activity.controller;

public interface PlayerControl {

    void setVideoUrl(String url, int state);

    long getTime();
}
