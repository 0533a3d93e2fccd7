/*
 * Keeps VideoPlayerControl's isAnimating flag true while the attached animation runs and clears it
 * when the animation ends.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.animation.Animation;

final class FlagAnimationListener implements Animation.AnimationListener {

    final VideoPlayerControl controller;

    FlagAnimationListener(VideoPlayerControl controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        controller.isAnimating = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        controller.isAnimating = true;
    }
}
