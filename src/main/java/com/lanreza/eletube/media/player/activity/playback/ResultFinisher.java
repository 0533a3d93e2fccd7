/*
 * Deferred task posted from PlayerPresenter.onError that closes the player. Unless the video type
 * is 3, 4 or 5, it sets an OK result carrying type -1. It then clears the reporter and finishes
 * the activity.
 */
package com.lanreza.eletube.media.player.activity.playback;

import android.app.Activity;
import android.content.Intent;

final class ResultFinisher implements Runnable {

    final PlayerPresenter presenter;

    ResultFinisher(PlayerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        if (presenter.context != null && presenter.videoType != 4 && presenter.videoType != 5 && presenter.videoType != 3) {
            Intent intent = new Intent();
            intent.putExtra("type", -1);
            ((Activity) presenter.context).setResult(Activity.RESULT_OK, intent);
        }

        // A null reporter makes PlayerPresenter's null checks skip any further reporting.
        presenter.reporter = null;
        if (presenter.context != null) {
            ((Activity) presenter.context).finish();
        }

    }
}
