/*
 * Callbacks the player view makes into its presenter for seeking, progress, errors, pausing,
 * sharing, downloading, subtitles and exit. PlayerPresenter implements them.
 */
package com.lanreza.eletube.media.player.activity.playback;

import android.view.View;

public interface PlayerControls {
    void seekTo(int position);

    void share(View view);

    boolean onError(int what, int extra);

    void syncProgress();

    void setPosition(int msec);

    void pause();

    void exit();

    void download();

    void updateSubtitle();
}
