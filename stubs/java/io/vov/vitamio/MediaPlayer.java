/*
 * Stand-in for io.vov.vitamio.MediaPlayer, the Vitamio engine's player (native code that can't be
 * had). Only the members media/player/engine/VitamioPlayer and its bridges call. It loads the plugin
 * library the way the engine does, then hands every
 * call on to android.media.MediaPlayer; positions are long as in Vitamio, and setDataSource does
 * not throw a checked exception (a bad source is reported as an IllegalArgumentException).
 */
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private final android.media.MediaPlayer player;

    /**
     * Like the engine, loads the installed plugin (Vitamio's libs/libarm.so) first: a missing or
     * unloadable plugin throws UnsatisfiedLinkError.
     */
    public MediaPlayer(Context context, boolean preferHWDecoder) {
        // preferHWDecoder is ignored in this stub, whereas Vitamio's constructor uses it to try
        // loading its hardware decoder.
        System.load(new java.io.File(new java.io.File(context.getApplicationInfo().dataDir, "libs"), "libarm.so")
                .getAbsolutePath());
        this.player = new android.media.MediaPlayer();
    }

    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void releaseDisplay() {
        player.setDisplay(null);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(long msec) {
        // The int cast in this stub wraps positions beyond Integer.MAX_VALUE milliseconds, whereas
        // Vitamio's seekTo passes the long position on unchanged.
        player.seekTo((int) msec);
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public float getVideoAspectRatio() {
        int w = player.getVideoWidth();
        int h = player.getVideoHeight();
        return h > 0 ? (float) w / (float) h : 0.0f;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null
                : new android.media.MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                        listener.onBufferingUpdate(MediaPlayer.this, percent);
                    }
                });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null
                : new android.media.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(android.media.MediaPlayer mp) {
                        listener.onCompletion(MediaPlayer.this);
                    }
                });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null
                : new android.media.MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                        return listener.onError(MediaPlayer.this, what, extra);
                    }
                });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null
                : new android.media.MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                        return listener.onInfo(MediaPlayer.this, what, extra);
                    }
                });
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null
                : new android.media.MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(android.media.MediaPlayer mp) {
                        listener.onPrepared(MediaPlayer.this);
                    }
                });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null
                : new android.media.MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                        listener.onVideoSizeChanged(MediaPlayer.this, width, height);
                    }
                });
    }
}
