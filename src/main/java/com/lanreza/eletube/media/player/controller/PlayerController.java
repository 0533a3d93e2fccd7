/*
 * Contract for the on-screen controls that ControllerSwitcher creates and mounts: a controller
 * supplies its view, takes touch events, follows lifecycle calls, can be locked, and is driven
 * with title, progress, state, loading and error display. Its PlayerHost is attached through
 * setHost.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.MotionEvent;
import android.view.View;

import com.lanreza.eletube.media.player.subtitle.Subtitle;

public interface PlayerController {

    boolean handleTouch(MotionEvent event);

    void hide();

    boolean isControlsVisible();

    boolean isLocked();

    boolean isShowing();

    void lock();

    void onDestroy();

    void onResume();

    void onStart();

    void onStop();

    void pause();

    void play();

    void release();

    void setHost(PlayerHost host);

    void setShareVisible(boolean visible);

    void setMediaSource(Subtitle subtitle);

    void setProgress(int progress);

    void setSubtitle(String subtitle);

    void setTimeout(int timeout);

    void setTitle(String title);

    void unlock();

    void updateProgress();

    void updateState();

    /**
     * ControllerSwitcher adds this view to its container and removes it again; a null view is
     * skipped there.
     */
    View getView();

    void setFullScreen(boolean fullScreen);

    void onPrepared();

    void setMode(int mode);

    int getState();

    void getPosition();

    void showLoading();

    void hideLoading();

    void onError();

    void refresh();

    void setPlaying(boolean playing);
}
