/*
 * Handles the end of a hide animation for the title, control and orientation views. They are
 * detached from the animation and set to GONE, progress updates are cancelled, and isTouching,
 * which is true while the animation runs, is cleared. The lock button is left as it is.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.View;
import android.view.animation.Animation;

final class HideControlsAnimationListener implements Animation.AnimationListener {
    final FullscreenController controller;

    HideControlsAnimationListener(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        controller.isTouching = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        controller.titleLayout.clearAnimation();
        controller.controlLayout.clearAnimation();
        controller.orientationButton.clearAnimation();

        controller.cancelProgressUpdate();

        controller.titleLayout.setVisibility(View.GONE);
        controller.controlLayout.setVisibility(View.GONE);
        controller.orientationButton.setVisibility(View.GONE);

        controller.isTouching = false;

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
