/*
 * Wraps the Apollo MediaPlayer behind PlayerBackend, forwarding each call to the engine and
 * translating its callbacks through the Apollo*Bridge classes. Methods that touch player check it
 * for null first, so the getters fall back to 0 or false. releaseDisplay does nothing and
 * getVideoAspectRatio is always 0.0f, as in SystemPlayer, while VitamioPlayer forwards both to its
 * engine.
 */
package com.lanreza.eletube.media.player.engine;

import android.content.Context;
import android.view.SurfaceHolder;

import com.UCMobile.Apollo.MediaPlayer;

public final class ApolloPlayer implements PlayerBackend {
    private MediaPlayer player;

    public ApolloPlayer(Context context) {
        // PlayerFactory.createApolloPlayer catches any Throwable raised while building this engine
        // and returns null in its place.
        this.player = new MediaPlayer(context);
    }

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
     * This and the other set*Listener methods build a fresh bridge on each call, and that bridge
     * forwards to the given listener with this backend as the source.
     */
    @Override
    public void setBufferingListener(BufferingListener bufferingListener) {
        if (this.player != null) {
            this.player.setOnBufferingUpdateListener(new ApolloBufferingBridge(this, bufferingListener));
        }
    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        if (this.player != null) {
            this.player.setOnCompletionListener(new ApolloCompletionBridge(this, completionListener));
        }
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        if (this.player != null) {
            this.player.setOnErrorListener(new ApolloErrorBridge(this, errorListener));
        }
    }

    @Override
    public void setInfoListener(InfoListener infoListener) {
        if (this.player != null) {
            this.player.setOnInfoListener(new ApolloInfoBridge(this, infoListener));
        }
    }

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        if (this.player != null) {
            this.player.setOnPreparedListener(new ApolloPreparedBridge(this, preparedListener));
        }
    }

    @Override
    public void setVideoSizeListener(VideoSizeListener videoSizeListener) {
        if (this.player != null) {
            this.player.setOnVideoSizeChangedListener(new ApolloVideoSizeBridge(this, videoSizeListener));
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
     * The engine's int is returned directly, with no long-to-int narrowing as in VitamioPlayer.
     */
    @Override
    public int getCurrentPosition() {
        if (this.player != null) {
            return this.player.getCurrentPosition();
        }
        return 0;
    }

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
     * This engine gives no ratio, so the result is always 0.0f; getVideoWidth and getVideoHeight
     * can still give, for example, 1280 and 720, which is a ratio of 1.78.
     */
    @Override
    public float getVideoAspectRatio() {
        return 0.0f;
    }

    /**
     * Calls the engine's own setAudioTrack with a fixed argument, whereas SystemPlayer sets the
     * platform music stream instead.
     */
    @Override
    public void setAudioTrack() {
        if (this.player != null) {
            this.player.setAudioTrack(3);
        }
    }

    /**
     * The error code below is this engine's own fixed value; its buffering start and end codes are
     * the platform's, 701 and 702. Compare callback codes against these getters rather than
     * literal numbers, because backends differ. All read 0 when player is null.
     */
    @Override
    public int getErrorCode() {
        if (this.player != null) {
            return 268435456;
        }
        return 0;
    }

    @Override
    public int getBufferingStartCode() {
        if (this.player != null) {
            return 701;
        }
        return 0;
    }

    @Override
    public int getBufferingEndCode() {
        if (this.player != null) {
            return 702;
        }
        return 0;
    }
}
