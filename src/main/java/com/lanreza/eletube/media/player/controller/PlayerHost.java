/*
 * Declares the player side that a PlayerController reaches through setHost. Each click handler
 * takes the View that was clicked, and selectVideo takes an int type with a VideoTask, the same
 * argument shape that OnVideoItemSelectedListener delivers.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.View;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.subtitle.Subtitle;

/**
 * Operations a player offers to its controls: click handling, time and buffer queries, screen mode
 * and playback commands.
 */
public interface PlayerHost {
    void onRetryClick(View view);

    void onBackClick(View view);

    void onScaleClick(View view);

    void onPlayClick(View view);

    int getTaskId();

    int getBufferedTime();

    int getEngineType();

    int getTotalTime();

    Subtitle getCurrentSource();

    int getVideoType();

    int getCurrentTime();

    void hideControls();

    boolean isFullScreen();

    boolean isPlaying();

    boolean isPrepared();

    boolean hasSubtitle();

    void onControlClick(View view);

    void removeView(View view);

    void seekTo(int position);

    void selectVideo(int type, VideoTask videoTask);

    void setVideoLayout(int mode, float aspectRatio);

    void setScreenMode(int mode);

    void requestClose(int value, int code);

    void showControls();

    void stopPlayback();
}
