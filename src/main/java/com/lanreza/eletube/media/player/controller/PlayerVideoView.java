/*
 * Wires a MutiCoreMediaPlayer into the host Activity and tracks whether it is in default (mode 0)
 * or fullscreen (mode 1) display. createPlayer must run first: it builds the player, publishes it
 * in PlayerHolder, attaches this object and its helper listeners, and registers the headset and
 * screen receiver. releasePlayer undoes this and clears the holder. Player events reach outside
 * code through the PlaybackControlListener callback, and entering or leaving fullscreen changes
 * the Activity window's fullscreen flag and requested orientation, so context must be an Activity.
 * The helper classes read the package-private fields mode, callback, player, screenOn and autoPlay
 * directly.
 */
package com.lanreza.eletube.media.player.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;
import com.lanreza.eletube.media.player.PlayerControl;
import com.lanreza.eletube.media.player.PlayerPauseListener;
import com.lanreza.eletube.media.player.engine.CompletionListener;
import com.lanreza.eletube.media.player.engine.ErrorListener;
import com.lanreza.eletube.media.player.engine.PreparedListener;
import com.lanreza.eletube.media.player.util.DisplayUtil;
import com.lanreza.eletube.utils.CallStateListener;

final public class PlayerVideoView implements View.OnClickListener, PlayerControl {

    /**
     * createPlayer registers the same screenReceiver with both filters, so it hears headset plug
     * and screen-on broadcasts.
     */
    private final static IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
    private final static IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
    private Context context;
    //播放器视频显示
    MutiCoreMediaPlayer player = null;
    /**
     * Receives close, zoom, download, prepared, completion and error notifications. Every use
     * checks it for null, so it may be left unset.
     */
    PlaybackControlListener callback;
    /**
     * 0 means default screen and 1 means fullscreen. The scale button sets it to 1, and
     * exitFullScreen sets it back to 0.
     */
    int mode = 0;
    /**
     * Started in createPlayer with exitTask, and stopped by disableOrientationSensor.
     */
    CallStateListener orientationHelper = new CallStateListener();
    private PreparedListener playerListener = new PlayStartListener(this);
    private PlayerPauseListener stateListener = new PausePlayListener(this);
    private ErrorListener errorListener = new VideoErrorListener(this);
    private CompletionListener completionListener = new VideoCompletionListener(this);
    private Runnable exitTask = new ExitRunnable(this);
    /**
     * Starts true and is flipped by screenReceiver on screen off and screen on.
     */
    boolean screenOn = true;
    protected final BroadcastReceiver screenReceiver = new HeadsetScreenReceiver(this);
    /**
     * Cleared by disableAutoPlay; once it is false, pause clicks are logged.
     */
    boolean autoPlay = true;
    /**
     * Installed through setOnPauseClickListener in createPlayer.
     */
    private View.OnClickListener scaleClickListener = new PauseClickListener(this);

    public PlayerVideoView(Context context) {
        this.context = context;
    }

    @Override
    public final void requestClose(int msg) {
        // Only message 4353 is acted on. It leaves fullscreen first when needed, then reports the
        // close.
        if (msg == 4353) {
            if (mode == 1) {
                exitFullScreen();
            }
            if (callback != null) {
                callback.onCloseClick();
            }
        }
    }

    public final void setCallback(PlaybackControlListener callback) {
        this.callback = callback;
    }

    public final boolean onTouchEvent(MotionEvent event){

        // Touches go to the player while one exists; false means the touch went unhandled because
        // there is none.
        if (player != null) {
            return player.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public final void applyScreenMode() {
        // Re-applies the display for the current mode; mode 0 is skipped while the play state is 6
        // or 5.
        switch (mode) {
            case 1:
                enterFullScreen();
                break;
            case 0:
                if (player == null) { return;}
                if (player.getPlayState() == 6 ||
                        player.getPlayState() == 5) {
                    return;
                } else {
                    switchToDefaultScreen();
                }
            default:
                break;
        }
    }

    @Override
    public final void playTask(int playMode, VideoTask video) {

    }

    @Override
    public final int getVideoType() {
        return -1;
    }

    @Override
    public final int getTaskId() {
        return -1;
    }

    @Override
    public final boolean hasSubtitle() {
        return false;
    }

    @Override
    public final boolean isAutoPlay() {

        return autoPlay;
    }

    //点击逻辑//
    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_btn) {
            exitFullScreen();
        } else if (viewId == R.id.scale_button) {
            switch (mode) {
                // enterFullScreen switches the player before mode becomes 1. The window flag and
                // landscape orientation are set only when player and context are non-null, but
                // mode is set to 1 either way.
                case 0:
                    enterFullScreen();
                    mode = 1;
                    if (callback != null) {
                        callback.onZoomClick(mode);
                    }
                    // context must be an Activity here, or the cast throws ClassCastException.
                    if (player != null && context != null) {
                        ((Activity) context).getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        ((Activity) context).setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        Analytics.getInstance().log(
                                "video_action", "action", "fullscreen");
                    }
                    break;
                case 1:
                    // Switches the player to the default layout; exitFullScreen then resets mode
                    // and restores the window and portrait orientation.
                    switchToDefaultScreen();
                    exitFullScreen();
                    break;
                default:
                    break;
            }
        } else if (viewId == R.id.download) {
            if (callback != null) {
                callback.onDownloadClick();
            }
        }
    }

    public final int getMode() {
        return mode;
    }

    public final void createPlayer() {

        MutiCoreMediaPlayer newPlayer = new MutiCoreMediaPlayer(context);
        // The new player is stored in the shared PlayerHolder instance and read back, so code that
        // reaches PlayerHolder sees the same player; releasePlayer sets both references to null.
        PlayerHolder.getInstance().player = newPlayer;
        player = PlayerHolder.getInstance().player;
        player.setBackgroundColor(context.getResources().getColor(R.color.videoview_bg));
        // Back, scale, download and menu clicks all come back to onClick, which acts on the
        // back_btn, scale_button and download ids.
        player.setPlayerControl(this);
        player.setOnPreparedListener(playerListener);
        player.setOnBackClickListener(this);
        player.setOnScaleClickListener(this);
        player.setOnDownloadClickListener(this);
        player.setOnMenuClickListener(this);
        player.setPlayerPauseListener(this.stateListener);
        player.setOnPauseClickListener(this.scaleClickListener);
        player.setOnErrorListener(this.errorListener);
        player.setOnCompletionListener(this.completionListener);
        player.initViews();
        player.initPlayer();
        // Height is 5/9 of the screen width with integer division; a width of 1080 gives 600.
        player.setPlayerHeight(DisplayUtil.getScreenWidth(this.context) * 5 / 9);
        // The player starts in default layout, matching the initial mode 0.
        player.switchScreenMode(0);
        player.reset();
        // When exitTask runs, it reports a close to the callback and releases this player.
        this.orientationHelper.startListening(this.context, this.exitTask);
        // One receiver registered with two filters listens to both, and the single
        // unregisterReceiver in releasePlayer removes it from both.
        this.context.registerReceiver(this.screenReceiver, headsetFilter);
        this.context.registerReceiver(this.screenReceiver, screenOnFilter);
    }

    public final MutiCoreMediaPlayer getPlayer() {
        return this.player;
    }

    /**
     * Changes only the player's layout and source type; mode and the window flags are handled by
     * the callers.
     */
    private void enterFullScreen() {
        if (player == null || context == null) {
            return;
        }
        player.switchScreenMode(1);
        player.setSourceType("online");
        refreshPlayer();
    }

    private void switchToDefaultScreen() {
        Log.i("PlayerVideoView", "switch2DefaultScreenMode()");
        if (player == null || context == null) {
            return;
        }
        player.switchScreenMode(0);
        refreshPlayer();
    }


    private void refreshPlayer() {
        if (player != null) {
            player.refresh();
        }
    }

    public final void releasePlayer() {
        // Leaves fullscreen first so the window flag and portrait orientation are restored before
        // the player goes away.
        if (mode == 1) {
            exitFullScreen();
        }
        if (player != null) {
            player.release();
        }
        player = null;
        PlayerHolder.getInstance().player = null;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second release; the catch absorbs it.
        try{
            this.context.unregisterReceiver(this.screenReceiver);
        }catch (Exception e){}
    }

    public final void exitFullScreen() {
        // Does nothing when already in default mode, so repeated calls change nothing.
        if (mode != 0) {
            mode = 0;
            if (context != null) {
                ((Activity) context).getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) context)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    public final void notifyScreenMode() {
        // Reports the current mode to the callback unless there is no player or the play state is
        // 6 or 5.
        if (player == null || player.getPlayState() == 6
                || player.getPlayState() == 5) {
            return;
        }
        if (this.callback != null) {
            this.callback.onZoomClick(mode);
        }
    }

    public final void disableOrientationSensor() {

        if (this.orientationHelper != null) {
            // Stops the listening that createPlayer started.
            this.orientationHelper.stopListening(this.context);
        }
    }
    public final void disableAutoPlay() {
        this.autoPlay = false;
    }

    public final int getPlayerState() {
        // -1 signals that no player exists, before createPlayer or after releasePlayer.
        if (this.player != null) {
            return this.player.getPlayState();
        }
        return -1;
    }

}
