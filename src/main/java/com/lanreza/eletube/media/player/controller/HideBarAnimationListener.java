/*
 * isTouching is true while the attached animation runs. When it ends, only the lock button loses
 * its animation and is set to GONE, and the flag is cleared.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.View;
import android.view.animation.Animation;

final class HideBarAnimationListener implements Animation.AnimationListener {
    final FullscreenController controller;

    HideBarAnimationListener(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        controller.isTouching = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        controller.lockButton.clearAnimation();
        controller.lockButton.setVisibility(View.GONE);
        controller.isTouching = false;

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
