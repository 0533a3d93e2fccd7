/*
 * Handles the hide animation for the whole fullscreen control set. isTouching is true while the
 * animation runs. At its end, the title, control, orientation and lock views are detached from
 * their animations and set to GONE, progress updates are cancelled, and the flag is cleared.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.View;
import android.view.animation.Animation;

final class HideAllAnimationListener implements Animation.AnimationListener {

    final FullscreenController controller;

    HideAllAnimationListener(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        controller.isTouching = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        // Each animation is cleared before its view is set to GONE, so no finished animation stays
        // attached to a hidden view.
        controller.titleLayout.clearAnimation();
        controller.controlLayout.clearAnimation();
        controller.orientationButton.clearAnimation();
        controller.lockButton.clearAnimation();

        controller.cancelProgressUpdate();

        controller.titleLayout.setVisibility(View.GONE);
        controller.controlLayout.setVisibility(View.GONE);
        controller.orientationButton.setVisibility(View.GONE);
        controller.lockButton.setVisibility(View.GONE);

        controller.isTouching = false;

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

}
