/*
 * Drives a MutiCoreMediaPlayer for a player activity: onCreate builds the view, and createPlayer
 * wires listeners, subtitle and source from the PlaybackInfo before starting playback. The
 * activity forwards lifecycle, back-key, click, broadcast and phone-state events, which pause,
 * resume, release or rebuild the player. The flags restarting, resumed and screenOn are shared
 * with the package's listener classes, which read them along with player and ui, and ErrorHandler
 * also changes restarting and player. The context must be an Activity, because it is cast to set
 * content and to finish.
 */
package com.lanreza.eletube.media.player.activity.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.lanreza.eletube.R;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;
import com.lanreza.eletube.media.player.PlayerControl;
import com.lanreza.eletube.media.player.PlayerPauseListener;
import com.lanreza.eletube.media.player.PlayerStartListener;
import com.lanreza.eletube.media.player.SeekListener;
import com.lanreza.eletube.media.player.activity.controller.PlaybackInfo;
import com.lanreza.eletube.media.player.activity.playback.PlayerControls;
import com.lanreza.eletube.media.player.engine.CompletionListener;
import com.lanreza.eletube.media.player.engine.ErrorListener;
import com.lanreza.eletube.media.player.engine.PreparedListener;

public class PlayerController implements View.OnClickListener, PlayerControl {
    static final String TAG = PlayerController.class.getSimpleName();

    /**
     * Set in onCreate and replaced by ErrorHandler when it rebuilds after a restart, so every
     * caller checks it for null first.
     */
    MutiCoreMediaPlayer player;
    /**
     * Assigned through setUiListener and may stay null, so each use is guarded.
     */
    PlayerControls ui;

    Context context;
    private PlaybackInfo dataSource;

    /**
     * Set by onRestart and cleared by ErrorHandler on the next error, which it then treats as part
     * of the restart.
     */
    boolean restarting = false;
    /**
     * True between onResume and onPause; ErrorHandler uses it to tell errors while in the
     * background from foreground ones.
     */
    boolean resumed = false;
    /**
     * Cleared by a screen-off broadcast and set again by screen-on, so a state-1 broadcast does
     * not resume playback while the screen is dark.
     */
    boolean screenOn = true;


    /**
     * One handler per event type, each holding this controller; createPlayer registers them on
     * every player it sets up.
     */
    private PreparedListener preparedListener = new PreparedHandler(this);
    private CompletionListener completionListener = new CompletionHandler(this);
    private ErrorListener errorListener = new ErrorHandler(this);
    private PlayerStartListener playListener = new PlayHandler(this);
    private PlayerPauseListener pauseListener = new PauseHandler(this);
    private SeekListener seekListener = new SeekHandler(this);

    public PlayerController(Context context, PlaybackInfo data) {
        this.context = context;
        this.dataSource = data;
    }

    public static boolean isTvMode() {
        return false;
    }

    /**
     * Requires a non-null player. It initializes the player, registers this controller and the
     * handlers, applies the source and modes from dataSource, then starts playback. It is called
     * from onCreate, onRestart and ErrorHandler, so it may run again on the same player or on a
     * new one.
     */
    final void createPlayer() {
        Log.i(TAG, "onCreateMediaPlayer->");

        player.initialize();

        player.setupControls();

        player.setSubtitle(getSubtitlePath(), "smi", "UTF-8");
        player.setPlayerControl(this);

        player.setOnClickListener(this);
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
        player.setOnPlayListener(playListener);
        player.setOnPauseListener(pauseListener);
        player.setOnSeekListener(seekListener);

        // dataSource is read here without a null check, so the controller must be built with
        // PlaybackInfo before this runs.
        player.setPlayUrl(dataSource.getUrl());

        player.setVideoTitle(dataSource.getTitle());
        player.applyPlayMode();

        player.applyDecodeMode();

        player.setSourceType(dataSource.getSourceType());


        player.applyScreenMode();
        player.applyRotation();


        player.setShowVideoList(dataSource.isShowProgress());
        player.setCanDownload(dataSource.isCanDownload());
        player.setCanShare(dataSource.isCanShare());

        player.setDisplayMode(3);


        // Example: a position of 12000 with an invalid id of 5 is applied, while a position of 5
        // with that same id is skipped and playback starts from the beginning.
        int position = dataSource.getPosition();
        int invalidId = dataSource.getInvalidId();

        // The resume position is applied only when it is nonzero, not -1, and differs from the
        // invalid id.
        if (position != 0 && position != invalidId && position != -1) {
            player.setResumePosition(position);
        }

        player.startPlayback();

        // The UI is given the player type only after startPlayback has been called.
        if (ui != null) {
            ui.seekTo(player.getPlayerType());
        }
    }

    private String getSubtitlePath() {
        return dataSource != null ? dataSource.getSubtitlePath() : null;
    }

    @Override
    public final void applyScreenMode() {

    }

    /**
     * Only message 4353 is acted on: progress is synced, then the activity finishes. Any other
     * value is ignored.
     */
    @Override
    public final void requestClose(int msg) {
        if (msg == 4353) {
            if (ui != null) {
                ui.syncProgress();
            }

            if (context != null) {
                ((Activity) context).finish();
            }
        }
    }

    @Override
    public final void playTask(int index, VideoTask task) {
        if (dataSource != null) {
            dataSource.playTask(index, task);
        }
    }

    /**
     * Handles two kinds of broadcast in one pass. Intents with an int "state" extra pause on 0 and
     * may resume on 1. Screen-off then pauses and clears screenOn, and screen-on only sets it.
     */
    public final void onBroadcastReceived(Intent intent) {
        Log.i(TAG, "onBroadcastReceive->");

        if (intent != null && intent.hasExtra("state")) {
            // A value that cannot be read as an int falls back to -1, which neither pauses nor
            // resumes.
            int state = intent.getIntExtra("state", -1);
            if (state == 0) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            } else {
                if (player != null && state == 1) {
                    // Resumes only when the player reports it should and the screen is on, so a
                    // state of 1 while the screen is off leaves playback paused.
                    if (player.shouldResume() && player != null && screenOn) {
                        player.resume();
                    }
                }
            }
        }

        if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Screen-on below does not resume by itself; it only re-enables the state-1 resume
            // path above.
            screenOn = false;
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } else if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOn = true;
        }
    }

    public final void setUiListener(PlayerControls ui) {
        this.ui = ui;
    }

    /**
     * Points the current player at another URL and video index and reapplies modes, video type,
     * rotation, title and subtitle from dataSource. Unlike createPlayer it registers no listeners
     * and calls no startPlayback. It does nothing without a player or a data source.
     */
    public final void reloadSource(String url, int videoIndex) {
        if (player != null && dataSource != null) {
            player.setVideoPath(url, videoIndex);

            player.applyPlayMode();

            player.applyDecodeMode();

            player.setVideoType(dataSource.getVideoType());

            player.applyRotation();

            player.setVideoTitle(dataSource.getTitle());

            player.setSubtitle(getSubtitlePath(), "smi", "UTF-8");
        }
    }

    /**
     * Without a data source this and the getters below fall back to -1 or false.
     */
    @Override
    public final int getVideoType() {
        return dataSource != null ? dataSource.getVideoType() : -1;
    }

    /**
     * Ringing and off-hook both pause a playing video; idle and other states do nothing, so
     * playback is not resumed when a call ends.
     */
    public final void onPhoneStateChanged(int phoneState) {
        Log.i(TAG, "onPhoneStateChanged->");

        switch (phoneState) {
            case TelephonyManager.CALL_STATE_RINGING: {
                // 处理来电
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                break;
            }

            case TelephonyManager.CALL_STATE_OFFHOOK: {
                // 处理接听
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public final int getTaskId() {
        return dataSource != null ? dataSource.getTaskId() : -1;
    }


    @Override
    public final boolean hasSubtitle() {
        return dataSource != null ? dataSource.hasSubtitle() : false;
    }

    @Override
    public final boolean isAutoPlay() {
        return true;
    }

    /**
     * Creates the player view, makes it the activity's whole content, then configures and starts
     * it through createPlayer.
     */
    public final void onCreate() {
        Log.i(TAG, "onCreate");

        player = new MutiCoreMediaPlayer(context);
        ((Activity) context).setContentView(player);
        createPlayer();
    }

    /**
     * Ignored while the player is locked or before a UI is attached. The player gets the first
     * chance to consume the key; otherwise progress is saved and the activity finishes.
     */
    public final void onBackPressed() {
        if (player != null && !player.isLocked() && ui != null && context != null) {
            if (player.handleBackPressed()) {
                return;
            }
            ui.syncProgress();
            ((Activity) context).finish();
        }
    }

    /**
     * Sets resumed before notifying the player, so errors raised from here on are routed to the
     * UI.
     */
    public final void onResume() {
        Log.i(TAG, "onResume->");
        resumed = true;
        if (player != null) {
            player.onActivityResume();
        }
    }

    /**
     * On newer platforms this only marks the restart and leaves any rebuild to ErrorHandler. On
     * older platforms with player type 0, the player released in onStop is set up again here.
     */
    public final void onRestart() {
        Log.i(TAG, "onRestart->");

        restarting = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                player != null && player.getPlayerType() == 0) {
            if (ui != null) {
                ui.updateSubtitle();
            }
            createPlayer();
        }
    }

    /**
     * Clears resumed before pausing, so errors from now on are treated as background ones.
     */
    public final void onPause() {
        Log.i(TAG, "onPause->");

        resumed = false;

        if (player != null) {
            player.pause();
        }
    }

    /**
     * Hands the current position to the UI before anything is released, because getPosition reads
     * the live player.
     */
    public final void onStop() {
        Log.i(TAG, "onStop->");

        if (player != null) {
            if (ui != null) {
                ui.setPosition(getPosition());
            }

            // Mirrors onRestart: older platforms with player type 0 save progress and fully
            // release the player, while others only get onActivityStop.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    player.getPlayerType() == 0) {
                if (ui != null) {
                    ui.syncProgress();
                }
                player.release();
            } else {
                player.onActivityStop();
            }
        }
    }

    /**
     * Releases the player but leaves the field set.
     */
    public final void onDestroy() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Returns -1 when there is no player.
     */
    public final int getPosition() {
        return player != null ? player.getCurrentPosition() : -1;
    }

    public final void onDisplayChanged() {
        if (player != null) {
            player.updateDisplay();
        }
    }

    /**
     * Previous passes 1 to playRelative and next passes -1.
     */
    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. scale_button only logs, and share pauses playback before
        // handing the player to the UI.
        int id = v.getId();

        if (id == R.id.back_btn) {
            Log.i(TAG, "onClick back_btn->");

            onBackPressed();
        } else if (id == R.id.scale_button) {
            Log.i(TAG, "onClick scale_button->");
        } else if (id == R.id.share) {
            if (player != null) {
                player.pause();
            }

            if (ui != null) {
                ui.share(player);
            }
        } else if (id == R.id.download) {
            if (ui != null) {
                ui.download();
            }
        } else if (id == R.id.previous_btn) {
            if (dataSource != null) {
                dataSource.playRelative(1);
            }
        } else if (id == R.id.next_btn) {
            if (dataSource != null) {
                dataSource.playRelative(-1);
            }
        }
    }
}
