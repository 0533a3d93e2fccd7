/*
 * Drives VideoPlayerControl's isAnimating flag around a hide animation. When it ends, the top and
 * bottom bars are detached from the animation and set to GONE, then onControlsHidden is called and
 * the flag is cleared.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.View;
import android.view.animation.Animation;

final class HideViewsAnimationListener implements Animation.AnimationListener {

    final VideoPlayerControl controller;

    HideViewsAnimationListener(VideoPlayerControl controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        controller.topBar.clearAnimation();
        controller.bottomBar.clearAnimation();
        controller.topBar.setVisibility(View.GONE);
        controller.bottomBar.setVisibility(View.GONE);
        // Both bars are already GONE when onControlsHidden runs.
        VideoPlayerControl.onControlsHidden(controller);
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
