/*
 * Handles playback errors from the backend and picks a response from the controller's lifecycle
 * flags. During a restart it may rebuild the player, while the activity is not resumed it only
 * saves progress, and otherwise the attached UI decides.
 */
package com.lanreza.eletube.media.player.activity.player;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;
import com.lanreza.eletube.media.player.engine.ErrorListener;
import com.lanreza.eletube.media.player.engine.PlayerBackend;

final class ErrorHandler implements ErrorListener {
    final PlayerController controller;

    ErrorHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onError(PlayerBackend mp, int what, int extra) {
        Log.i(PlayerController.TAG, "onError");
        // The restarting flag set by onRestart is cleared here, so only the first error after a
        // restart takes this branch.
        if (controller.restarting) {
            // On newer platforms with player type 0, progress is saved, then the old instance is
            // released and a fresh player is built, shown as the content and set up again.
            if (controller.player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    controller.player.getPlayerType() == 0) {
                if (controller.ui != null) {
                    controller.ui.syncProgress();
                }
                controller.player.release();
                controller.player = null;

                controller.player = new MutiCoreMediaPlayer(controller.context);
                ((Activity) controller.context).setContentView(controller.player);
                controller.createPlayer();
                if (controller.ui != null) {
                    controller.ui.updateSubtitle();
                }
            }

            controller.restarting = false;
            return true;
        } else if (!controller.resumed) {
            if (controller.ui != null) {
                controller.ui.syncProgress();
            }
            return true;
        } else if (controller.ui != null) {
            return controller.ui.onError(what, extra);
        } else {
            return true;
        }
    }
}
