package com.lanreza.eletube.media.player;

import com.lanreza.eletube.download.VideoTask;

/**
 * Playback operations a player exposes. Positions and durations are plain ints.
 */
public interface PlayerControl {
    void start();

    void seekTo(int i);

    void setDataSource(int type, VideoTask task);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    boolean isPlayable();
}
