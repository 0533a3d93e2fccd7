/*
 * Marks the fullscreen controller as busy with isTouching from the start of the attached animation
 * until it finishes.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.animation.Animation;

final class SetFlagAnimationListener implements Animation.AnimationListener {
    final FullscreenController controller;

    SetFlagAnimationListener(FullscreenController controller) {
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
