/*
 * Wraps android.media.MediaPlayer behind PlayerBackend, forwarding calls to the platform player
 * and translating its callbacks through the System*Bridge classes. The platform state machine
 * applies: set the data source and display, call prepareAsync, wait for the PreparedListener, then
 * call start, because calls made out of order can fail inside the platform player. Methods that
 * touch player check it for null first, so the getters fall back to 0 or false.
 */
package com.lanreza.eletube.media.player.engine;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class SystemPlayer implements PlayerBackend {
    private MediaPlayer player;

    public SystemPlayer() {
        this.player = new MediaPlayer();
    }

    /**
     * Empty for this engine; with the platform player, passing null to setDisplay drops the
     * surface and leaves audio only.
     */
    @Override
    public void releaseDisplay() {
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
     * This and the following setters wrap the listener in a new bridge; the platform keeps one
     * listener per event, so a later call replaces the earlier one.
     */
    @Override
    public void setBufferingListener(BufferingListener bufferingListener) {
        if (this.player != null) {
            this.player.setOnBufferingUpdateListener(new SystemBufferingBridge(this, bufferingListener));
        }
    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        if (this.player != null) {
            this.player.setOnCompletionListener(new SystemCompletionBridge(this, completionListener));
        }
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        if (this.player != null) {
            this.player.setOnErrorListener(new SystemErrorBridge(this, errorListener));
        }
    }

    @Override
    public void setInfoListener(InfoListener infoListener) {
        if (this.player != null) {
            this.player.setOnInfoListener(new SystemInfoBridge(this, infoListener));
        }
    }

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        if (this.player != null) {
            this.player.setOnPreparedListener(new SystemPreparedBridge(this, preparedListener));
        }
    }

    @Override
    public void setVideoSizeListener(VideoSizeListener videoSizeListener) {
        if (this.player != null) {
            this.player.setOnVideoSizeChangedListener(new SystemVideoSizeBridge(this, videoSizeListener));
        }
    }

    /**
     * The platform throws IOException for an unreadable path, and the call is only valid in the
     * idle state, so a used player must be reset first.
     */
    @Override
    public void setDataSource(String path) throws IOException {
        if (this.player != null) {
            this.player.setDataSource(path);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (this.player != null) {
            return this.player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * The platform returns -1 when no duration is known, for example for a live stream.
     */
    @Override
    public int getDuration() {
        if (this.player != null) {
            return this.player.getDuration();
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

    /**
     * Works through the SurfaceHolder set by setDisplay, so it has no effect until one is set.
     */
    @Override
    public void keepScreenOn() {
        if (this.player != null) {
            this.player.setScreenOnWhilePlaying(true);
        }
    }

    /**
     * Returns at once; the PreparedListener fires when preparation finishes, and failures arrive
     * through the ErrorListener.
     */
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
     * This engine gives no ratio, so the result is always 0.0f; getVideoWidth and getVideoHeight
     * can still give, for example, 1280 and 720, which is a ratio of 1.78.
     */
    @Override
    public float getVideoAspectRatio() {
        return 0.0f;
    }

    /**
     * Selects the music stream, which the platform applies only if it is set before prepareAsync.
     */
    @Override
    public void setAudioTrack() {
        if (this.player != null) {
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * MEDIA_ERROR_IO is -1004, which the platform delivers as the extra argument of onError; the
     * buffering codes are 701 and 702, the same numbers the other backends return.
     */
    @Override
    public int getErrorCode() {
        if (this.player != null) {
            return MediaPlayer.MEDIA_ERROR_IO;
        }
        return 0;
    }

    @Override
    public int getBufferingStartCode() {
        if (this.player != null) {
            return MediaPlayer.MEDIA_INFO_BUFFERING_START;
        }
        return 0;
    }

    @Override
    public int getBufferingEndCode() {
        if (this.player != null) {
            return MediaPlayer.MEDIA_INFO_BUFFERING_END;
        }
        return 0;
    }
}
