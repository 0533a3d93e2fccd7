/*
 * Keeps the fullscreen controller's isTouching flag true while the attached animation runs, and
 * sets it back to false when the animation ends.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.animation.Animation;

final class ClearFlagAnimationListener implements Animation.AnimationListener {
    final FullscreenController controller;

    ClearFlagAnimationListener(FullscreenController controller) {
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
