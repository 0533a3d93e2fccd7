/*
 * Connects the player activity to two collaborators. A PlayerController handles playback and
 * device events, and a PlayerPresenter holds the source data. As PlayerControl, it sends URL loads
 * and time queries to the player. As PlaybackInfo, it sends source queries and track changes to
 * the presenter. Lifecycle and input events go only to the player, and saved state goes only to
 * the presenter. onCreate must be called after construction, and it starts the presenter before
 * the player.
 */
package com.lanreza.eletube.media.player.activity.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.player.PlayerController;
import com.lanreza.eletube.media.player.activity.playback.PlayerPresenter;

public class VideoController  implements PlayerControl, PlaybackInfo {
    private final static String TAG = VideoController.class.getSimpleName();
    /**
     * Both are assigned once in the constructor and are not reassigned in this class.
     */
    private PlayerController player;
    private PlayerPresenter presenter;
    private Context context;

    public VideoController(Context context) {
        Log.i(TAG, "VideoController");
        this.context = context;
        player = new PlayerController(context,this);
        presenter = new PlayerPresenter(context, this);
       // This must run after both objects exist, because the player sends UI events to the
       // listener that the presenter supplies.
       player.setUiListener(presenter.getPresenter());
    }

    /**
     * A static method that only logs, so it touches no instance state.
     */
    public static void onStart() {
        Log.i(TAG, "onStart->");
    }


    public final void onBackPressed() {
        if(player != null) {
            player.onBackPressed();
        }
    }

    public final void onPhoneStateChanged(int state) {
        Log.i(TAG, "onPhoneStateChanged->");
        if(player != null) {
            player.onPhoneStateChanged(state);
        }
    }

    @Override
    public final void playTask(int type, VideoTask data) {
        if (this.presenter != null) {
            presenter.playTask(type, data);
        }
    }

    public final void onBroadcastReceive(Intent intent) {
        if(player != null) {
            player.onBroadcastReceived(intent);
        }
    }

    /**
     * Unlike the other forwarders this has no null checks. The presenter restores its source from
     * the bundle before the player starts, so the player can read it.
     */
    public final void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        presenter.onCreate(savedInstanceState);
        player.onCreate();
    }

    @Override
    public final void setVideoUrl(String url, int state) {
        if (this.player != null) {
            player.reloadSource(url, state);
        }
    }

    public final void onResume() {
        Log.i(TAG, "onResume->");
        if(player != null) {
            player.onResume();
        }
    }

    /**
     * Stepping through the download list is left to the presenter, not the player.
     */
    @Override
    public final void playRelative(int step) {
        if (presenter != null) {
            presenter.playRelative(step);
        }
    }

    /**
     * Only presenter state is saved, and the player's playback time is not written to the bundle.
     */
    public final void onSaveInstanceState(Bundle outState) {
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    public final void onRestart() {
        Log.i(TAG, "onRestart->");
        if(player != null) {
            player.onRestart();
        }
    }

    public final void onPause() {
        Log.i(TAG, "onPause->");
        if(player != null) {
            player.onPause();
        }
    }

    public final void onStop() {
        Log.i(TAG, "onStop->");
        if(player != null) {
            player.onStop();
        }
    }

    public final void onDestroy() {
        Log.i(TAG, "onDestroy");
        if(player != null) {
            player.onDestroy();
        }
    }

    /**
     * The player check only guards a static isTvMode query whose result is not used, and the
     * method always returns false.
     */
    public final boolean onKeyUp() {
        if(player != null) {
            PlayerController.isTvMode();
        }
        return false;
    }

    /**
     * Each getter returns the presenter member of the same name. Without a presenter they give
     * null, -1, 0 or false.
     */
    @Override
    public final String getUrl() {
        return presenter != null ? presenter.getUrl() :  null;
    }

    @Override
    public final String getTitle() {
        return presenter != null ? presenter.getTitle() :  null;
    }

    @Override
    public final int getPosition() {
        return presenter != null ? presenter.getPosition() : -1;
    }

    @Override
    public final int getInvalidId() {
        // Uses the presenter's static invalidId, but still returns -1 when there is no presenter.
        return presenter != null ? PlayerPresenter.invalidId() : -1;
    }

    @Override
    public final long getTime() {
        // The time comes from the player as a long, unlike getPosition, which is the presenter's
        // int value.
        return player != null ? player.getPosition() : -1L;
    }

    @Override
    public final boolean isFinished() {
        return presenter != null ? presenter.isFinished() : false;
    }

    @Override
    public final int getBufferedPosition() {
        // With no presenter this returns 0, not -1 as the ID and position getters do.
        return presenter != null ? presenter.getBufferedPosition() : 0;
    }

    @Override
    public final String getSourceType() {
        return presenter != null ? presenter.getSourceType() :  null;
    }

    @Override
    public final boolean isStreamSource() {
        return presenter != null ? presenter.isStreamSource() : false;
    }

    @Override
    public final boolean isSeekable() {
        return presenter != null ? presenter.isSeekable() : false;
    }

    @Override
    public final boolean isShowProgress() {
        return presenter != null ? presenter.isShowProgress() : false;
    }

    @Override
    public final boolean isCanDownload() {
        return presenter != null ? presenter.isCanDownload() : false;
    }

    @Override
    public final boolean isCanShare() {
        return presenter != null ? presenter.isCanShare() : false;
    }

    @Override
    public final int getVideoType() {
        return presenter != null ? presenter.getVideoType() : -1;
    }

    /**
     * A configuration change reaches the player only as a display change, with no details
     * attached.
     */
    public final void onConfigurationChanged() {
        if(player != null) {
            player.onDisplayChanged();
        }
    }

    @Override
    public final int getTaskId() {
        return presenter != null ? presenter.getTaskId() : -1;
    }

    @Override
    public final boolean hasSubtitle() {
        return presenter != null ? presenter.hasSubtitle() : false;
    }

    @Override
    public final String getSubtitlePath() {
        return presenter != null ? presenter.getSubtitlePath() :  null;
    }

}
