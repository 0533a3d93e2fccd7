/*
 * When the popup dialog is dismissed, drops the controller's reference to it and calls
 * getPosition.
 */
package com.lanreza.eletube.media.player.controller;

import android.content.DialogInterface;

final class ControllerDismissListener implements DialogInterface.OnDismissListener {

    final FullscreenController controller;

    ControllerDismissListener(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        controller.videoListPopup = null;
        controller.getPosition();
    }
}
