package com.lanreza.eletube.media.player.controller;

import android.view.View;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.subtitle.Subtitle;

/**
 * Operations a player offers to its controls: overlay views, time and buffer queries, screen mode
 * and playback commands.
 */
public interface PlayerHost {
    void addBottomOverlay(View view);

    void addCenterOverlay(View view);

    void addOverlay(View view);

    void addTopOverlay(View view);

    int getBufferPercent();

    int getBufferedTime();

    int getCurrentPosition();

    int getTotalTime();

    Subtitle getCurrentSource();

    int getPlayerType();

    int getCurrentTime();

    void hideControls();

    boolean isFullScreen();

    boolean isPlaying();

    boolean isPrepared();

    boolean isSeeking();

    void removeOverlay(View view);

    void removeView(View view);

    void seekTo(int position);

    void selectVideo(int type, VideoTask videoTask);

    void setProgressHint(int progress, float percent);

    void setScreenMode(int mode);

    void showChangeHint(int value, int percent);

    void showControls();

    void stopPlayback();
}
