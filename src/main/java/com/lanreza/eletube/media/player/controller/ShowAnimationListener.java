/*
 * Keeps DefaultController's animating flag true from the start to the end of the show animation,
 * so the touch listener ignores presses while the controls slide in.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {

    final DefaultController owner;

    ShowAnimationListener(DefaultController controller) {
        owner = controller;
    }

    public final void onAnimationEnd(Animation animation) {
        owner.animating = false;
    }

    public final void onAnimationRepeat(Animation animation) {

    }

    public final void onAnimationStart(Animation animation) {
        owner.animating = true;
    }
}
