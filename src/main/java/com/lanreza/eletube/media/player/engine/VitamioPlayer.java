/*
 * Wraps the Vitamio MediaPlayer behind PlayerBackend, forwarding calls and translating callbacks
 * through the Vitamio*Bridge classes. Unlike the other two backends, it forwards releaseDisplay
 * and getVideoAspectRatio to the engine, while its setAudioTrack does nothing. Methods that touch
 * player check it for null first, but the three code getters return fixed values without that
 * check.
 */
package com.lanreza.eletube.media.player.engine;

import android.content.Context;
import android.view.SurfaceHolder;

import io.vov.vitamio.MediaPlayer;

public final class VitamioPlayer implements PlayerBackend {
    private MediaPlayer player;

    public VitamioPlayer(Context context) {
        // PlayerFactory.createVitamioPlayer catches an UnsatisfiedLinkError raised while building
        // this engine and returns null instead.
        this.player = new MediaPlayer(context, false);
    }

    @Override
    public void releaseDisplay() {
        if (this.player != null) {
            this.player.releaseDisplay();
        }
    }

    @Override
    public void reset() {
        if (this.player != null) {
            this.player.reset();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (this.player != null) {
            this.player.seekTo(msec);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (this.player != null) {
            this.player.setDisplay(surfaceHolder);
        }
    }

    /**
     * This and the other set*Listener methods build a fresh bridge on each call, and that bridge
     * forwards to the given listener with this backend as the source.
     */
    @Override
    public void setBufferingListener(BufferingListener bufferingListener) {
        if (this.player != null) {
            this.player.setOnBufferingUpdateListener(new VitamioBufferingBridge(this, bufferingListener));
        }
    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        if (this.player != null) {
            this.player.setOnCompletionListener(new VitamioCompletionBridge(this, completionListener));
        }
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        if (this.player != null) {
            this.player.setOnErrorListener(new VitamioErrorBridge(this, errorListener));
        }
    }

    @Override
    public void setInfoListener(InfoListener infoListener) {
        if (this.player != null) {
            this.player.setOnInfoListener(new VitamioInfoBridge(this, infoListener));
        }
    }

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        if (this.player != null) {
            this.player.setOnPreparedListener(new VitamioPreparedBridge(this, preparedListener));
        }
    }

    @Override
    public void setVideoSizeListener(VideoSizeListener videoSizeListener) {
        if (this.player != null) {
            this.player.setOnVideoSizeChangedListener(new VitamioVideoSizeBridge(this, videoSizeListener));
        }
    }

    /**
     * Declares no IOException, although the PlayerBackend signature permits one.
     */
    @Override
    public void setDataSource(String path) {
        if (this.player != null) {
            this.player.setDataSource(path);
        }
    }

    /**
     * The engine returns a long that is narrowed to int, so positions above Integer.MAX_VALUE wrap
     * to negative; for example, 2147483648 becomes -2147483648.
     */
    @Override
    public int getCurrentPosition() {
        if (this.player != null) {
            return (int) this.player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * The duration goes through the same long-to-int narrowing as getCurrentPosition.
     */
    @Override
    public int getDuration() {
        if (this.player != null) {
            return (int) this.player.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (this.player != null) {
            return this.player.isPlaying();
        }
        return false;
    }

    @Override
    public void start() {
        if (this.player != null) {
            this.player.start();
        }
    }

    @Override
    public void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    @Override
    public void release() {
        if (this.player != null) {
            this.player.release();
        }
    }

    @Override
    public void keepScreenOn() {
        if (this.player != null) {
            this.player.setScreenOnWhilePlaying(true);
        }
    }

    @Override
    public void prepareAsync() {
        if (this.player != null) {
            this.player.prepareAsync();
        }
    }

    @Override
    public int getVideoWidth() {
        if (this.player != null) {
            return this.player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (this.player != null) {
            return this.player.getVideoHeight();
        }
        return 0;
    }

    /**
     * Only this backend reports a real ratio; SystemPlayer and ApolloPlayer always return 0.0f.
     */
    @Override
    public float getVideoAspectRatio() {
        if (this.player != null) {
            return this.player.getVideoAspectRatio();
        }
        return 0.0f;
    }

    /**
     * Empty: this backend sets no audio stream or track.
     */
    @Override
    public void setAudioTrack() {
    }

    /**
     * These codes are returned even when player is null, unlike in SystemPlayer and ApolloPlayer,
     * whose code getters return 0 then; the buffering codes 701 and 702 match the other backends.
     */
    @Override
    public int getErrorCode() {
        return -5;
    }

    @Override
    public int getBufferingStartCode() {
        return 701;
    }

    @Override
    public int getBufferingEndCode() {
        return 702;
    }
}
