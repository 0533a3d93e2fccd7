/*
 * Ties one PlayerBackend to this surface. setVideoPath stores the source, and openVideo runs the
 * engine's open sequence once a backend and a source exist. Playback calls reach the engine only
 * while prepared is true and released is false; otherwise positions are kept in seekWhenPrepared.
 * The package-level static helpers are entry points that change the view's state from outside, and
 * onMeasure turns the video size and layout mode into the view's measured size.
 */
package com.lanreza.eletube.media.player.view;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanreza.eletube.media.player.engine.ErrorListener;
import com.lanreza.eletube.media.player.engine.PlayerBackend;
import com.lanreza.eletube.media.player.engine.PreparedListener;

/**
 * The video surface. It opens the source on its engine (setDisplay, setDataSource,
 * prepareAsync), keeps the position across a surface destroy/create cycle, and sizes itself to the
 * video in one of four layouts: 0 original size (scaled down to fit), 1 fit keeping the aspect
 * ratio, 2 stretch, 3 crop keeping the aspect ratio.
 */
public class PlayerVideoView extends SurfaceView {
    final String TAG = PlayerVideoView.class.getSimpleName();

    /**
     * videoWidth and videoHeight come from setVideoSize and drive onMeasure. A zero in either
     * leaves the view at its full measured space.
     */
    int surfaceWidth, surfaceHeight, videoWidth, videoHeight;
    /** 1 after an error, 0 otherwise. */
    int currentState;
    /** Position to seek to once prepared, in ms. */
    int seekWhenPrepared;
    /**
     * prepared and released together gate engine calls: only prepared && !released counts as
     * playable.
     */
    boolean prepared = false;
    /** True while no source is open on the engine. */
    boolean released = true;
    float volume = 1.0f;

    PlayerBackend player;
    SurfaceHolder surfaceHolder;
    PlayerControl controller;
    /**
     * The path given to setVideoPath. openVideo does nothing while it is null.
     */
    String pendingSource;
    SurfaceHolder.Callback surfaceCallback;
    PreparedListener onPreparedListener;

    private ErrorListener onErrorListener;
    private int layoutMode = 0;

    public PlayerVideoView(Context context) {
        super(context);
        // The callback is registered at construction so surface creation and destruction reach
        // this view from the start.
        surfaceCallback = new PlayerSurfaceCallback(this);
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public final void setPlayer(PlayerBackend backend, PlayerControl control, PreparedListener prepared,
                                ErrorListener error) {
        this.player = backend;
        this.controller = control;
        this.onPreparedListener = prepared;
        this.onErrorListener = error;
        // A null backend is stored without a listener, and openVideo then returns early. The given
        // PreparedListener is only kept in a field here.
        if (backend != null) {
            backend.setPreparedListener(new PrepareListener(this, 0));
        }
    }

    public final PlayerBackend getPlayer() {
        return player;
    }

    public final boolean isPrepared() {
        return prepared && !released;
    }

    public final void setVideoPath(String path, int seekMs) {
        pendingSource = path;
        // A zero or negative start position becomes 0.
        seekWhenPrepared = seekMs > 0 ? seekMs : 0;
        // Setting released makes openVideo run a fresh open instead of only reattaching the
        // display, even while a source is playing.
        released = true;
        if (surfaceHolder != null) {
            openVideo();
        }
        requestLayout();
        invalidate();
    }

    public final void setVolume(float left, float right) {
        volume = left;
    }

    /**
     * Opens pendingSource when nothing is open yet. setVideoPath opens it at once only when a surface
     * exists; otherwise surfaceCreated opens it, as Android's own video view does.
     */
    void openVideo() {
        // Without a source or an engine there is nothing to open.
        if (pendingSource == null || player == null) {
            return;
        }
        // A source is already open, so only the display is handed to the engine again and its
        // playback state is left alone.
        if (!released) {
            if (surfaceHolder != null) {
                attachDisplay(this, surfaceHolder);
            }
            return;
        }
        // prepared becomes true again only through reportPrepared, after the asynchronous prepare.
        prepared = false;
        currentState = 0;
        try {
            // The steps run in order: reset, optional display, data source, keep screen on, async
            // prepare. released is cleared only after all of them succeed.
            player.reset();
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setDataSource(pendingSource);
            player.keepScreenOn();
            player.prepareAsync();
            released = false;
        } catch (Exception e) {
            // Any failure leaves the view released in state 1 and reports it to the error listener
            // with the codes 1 and -1004 and the engine.
            Log.w(TAG, "openVideo failed: " + pendingSource, e);
            currentState = 1;
            released = true;
            if (onErrorListener != null) {
                onErrorListener.onError(player, 1, -1004);
            }
        }
    }

    public final int getCurrentPosition() {
        if (player != null && prepared && !released) {
            return player.getCurrentPosition();
        }
        // Before prepare this returns the pending position. For example, it returns 90000 right
        // after setVideoPath(path, 90000).
        return seekWhenPrepared;
    }

    public final int getDuration() {
        if (player != null && prepared && !released) {
            return player.getDuration();
        }
        // The duration is 0 until the source is prepared.
        return 0;
    }

    /**
     * Stops the engine and keeps the position, so openVideo can resume there.
     */
    public final void stopPlayback() {
        if (player != null && !released) {
            // The position is saved only if prepared, so a stop during preparing keeps the earlier
            // seekWhenPrepared.
            if (prepared) {
                seekWhenPrepared = player.getCurrentPosition();
            }
            player.reset();
        }
        released = true;
        prepared = false;
    }

    public final void seekTo(int msec) {
        // When playable, this seeks now and clears the pending position; otherwise it stores msec
        // for later.
        if (player != null && prepared && !released) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public final void startPlayback() {
        // The isPlaying checks keep repeated start or pause calls from reaching the engine.
        if (player != null && prepared && !released && !player.isPlaying()) {
            player.start();
        }
    }

    public final void pausePlayback() {
        if (player != null && prepared && !released && player.isPlaying()) {
            player.pause();
        }
    }

    public final void setLayoutMode(int mode) {
        layoutMode = mode;
        // The mode takes effect only in onMeasure, which requestLayout runs again.
        requestLayout();
    }

    public final int getLayoutMode() {
        return layoutMode;
    }

    public final void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    static void attachDisplay(PlayerVideoView v, SurfaceHolder holder) {
        if (v.player != null) {
            v.player.setDisplay(holder);
        }
    }

    /**
     * Only calls openVideo, which opens pendingSource or reattaches the display.
     */
    static void restoreSeek(PlayerVideoView v) {
        v.openVideo();
    }

    static void reportPrepared(PlayerVideoView v) {
        // prepared is set to true only here. This neither starts playback nor seeks.
        v.prepared = true;
        v.currentState = 0;
    }

    static void clearSeekState(PlayerVideoView v) {
        v.seekWhenPrepared = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 gives the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED.
        // An unbounded side therefore stays 0 and skips the fitting below.
        int maxW = getDefaultSize(0, widthMeasureSpec);
        int maxH = getDefaultSize(0, heightMeasureSpec);
        int w = maxW;
        int h = maxH;
        // With no video size or no bounded space, the view fills the space it is given; mode 2
        // (stretch) does the same through default.
        if (videoWidth > 0 && videoHeight > 0 && maxW > 0 && maxH > 0) {
            float videoRatio = (float) videoWidth / videoHeight;
            float viewRatio = (float) maxW / maxH;
            switch (layoutMode) {
                // Original size, scaled down only if it overflows. For example, 640x360 in
                // 1280x720 stays 640x360. 1920x800 (ratio 2.4) in 1280x720 (1.78) is wider, so
                // w=1280 and h=(int)(1280/2.4)=533.
                case 0:
                    w = videoWidth;
                    h = videoHeight;
                    if (w > maxW || h > maxH) {
                        if (videoRatio > viewRatio) {
                            w = maxW;
                            h = (int) (maxW / videoRatio);
                        } else {
                            h = maxH;
                            w = (int) (maxH * videoRatio);
                        }
                    }
                    break;
                // Fit shrinks only the side that would otherwise have empty space. A ratio of 2.4
                // in 1280x720 gives 1280x533. A 4:3 video gives w=(int)(720*1.333)=960 with h=720.
                case 1:
                    if (videoRatio > viewRatio) {
                        h = (int) (maxW / videoRatio);
                    } else {
                        w = (int) (maxH * videoRatio);
                    }
                    break;
                // Crop grows one side past the bounds. A ratio of 2.4 in 1280x720 gives
                // w=(int)(720*2.4)=1728 with h=720.
                case 3:
                    if (videoRatio > viewRatio) {
                        w = (int) (maxH * videoRatio);
                    } else {
                        h = (int) (maxW / videoRatio);
                    }
                    break;
                default:
                    break;
            }
        }
        setMeasuredDimension(w, h);
    }
}
