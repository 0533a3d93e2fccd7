/*
 * Engine-neutral video player contract implemented by SystemPlayer, VitamioPlayer and
 * ApolloPlayer, each of which forwards to its own MediaPlayer class. Callbacks arrive through
 * per-engine bridge classes that hand back this interface, and numeric event codes differ between
 * engines, so they are read through getErrorCode, getBufferingStartCode and getBufferingEndCode.
 */
package com.lanreza.eletube.media.player.engine;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface PlayerBackend {
    void keepScreenOn();

    void pause();

    void prepareAsync();

    void release();

    void releaseDisplay();

    void reset();

    void seekTo(int msec);

    void setAudioTrack();

    void setBufferingListener(BufferingListener bufferingListener);

    void setCompletionListener(CompletionListener completionListener);

    /**
     * Declares IOException because SystemPlayer's platform call throws it; the Apollo and Vitamio
     * versions declare nothing.
     */
    void setDataSource(String path) throws IOException;

    void setDisplay(SurfaceHolder surfaceHolder);

    void setErrorListener(ErrorListener errorListener);

    void setInfoListener(InfoListener infoListener);

    void setPreparedListener(PreparedListener preparedListener);

    void setVideoSizeListener(VideoSizeListener videoSizeListener);

    void start();

    int getBufferingEndCode();

    int getBufferingStartCode();

    int getCurrentPosition();

    int getDuration();

    int getErrorCode();

    float getVideoAspectRatio();

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();
}
