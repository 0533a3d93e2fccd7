/*
 * Sets the fullscreen controller's isTouching flag for the span of the attached animation: true
 * when it starts, false when it ends.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.animation.Animation;

final class ResetFlagAnimationListener implements Animation.AnimationListener {
    final FullscreenController controller;

    ResetFlagAnimationListener(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        controller.isTouching = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        controller.isTouching = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
