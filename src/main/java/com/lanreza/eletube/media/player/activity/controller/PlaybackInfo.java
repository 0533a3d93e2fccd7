package com.lanreza.eletube.media.player.activity.controller;

import com.lanreza.eletube.download.VideoTask;

/**
 * Read-only view of current playback plus two callbacks. VideoController implements it by
 * delegating to the presenter, and to the player for time.
 */
public interface PlaybackInfo {
    String getName();
    String getTitle();
    String getUrl();
    String getVideoId();
    boolean isFinished();
    boolean isLocal();
    boolean isLive();
    boolean isLooping();
    boolean isMuted();
    boolean isPlaying();
    boolean isPrepared();
    int getPosition();
    int getProgress();
    int getState();
    int getVideoType();
    int getVideoWidth();

    void updateVideo(int position, VideoTask data);
    void handlePhoneState(int state);
}
