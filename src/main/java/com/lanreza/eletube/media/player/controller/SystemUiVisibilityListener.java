/*
 * Reacts when the system UI shows the navigation bar again. The lock state and API level decide
 * what the controller does next.
 */
package com.lanreza.eletube.media.player.controller;

import android.os.Build;
import android.util.Log;
import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final FullscreenController controller;

    SystemUiVisibilityListener(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        Log.i("toggleHideyBar", "visibility = " + visibility);
        // Runs only when the hide-navigation bit is clear, so an update that keeps the bar hidden
        // does nothing.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            if (controller.locked) {
                // While locked the system UI is hidden again. On API 15 and below this happens
                // only while the lock button is not shown.
                if (Build.VERSION.SDK_INT > 15 || !controller.lockButton.isShown()) {
                    FullscreenController.showLockButton(controller);
                }
            } else if (Build.VERSION.SDK_INT > 15 && Build.VERSION.SDK_INT < 19) {
                controller.showControlsAnimated();
            } else if (!controller.isTouching && !controller.locked && !controller.controlsShown) {
                controller.getPosition();
            }
        }
    }
}
