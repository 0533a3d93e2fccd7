/*
 * Finishes a hide. When DefaultController's hide animation ends, it clears the animations and sets
 * the title, controls and play button GONE. It then starts the bottom-bar loop and clears
 * animating, which was set at the start so that presses are ignored in between.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements android.view.animation.Animation.AnimationListener {

    final DefaultController owner;

    HideAnimationListener(DefaultController controller) {
        owner = controller;
    }

    public final void onAnimationEnd(Animation animation) {
        if (owner.showTitle)
            owner.titleText.clearAnimation();
        owner.controlLayout.clearAnimation();
        if (owner.showTitle)
            owner.titleText.setVisibility(View.GONE);
        owner.controlLayout.setVisibility(View.GONE);
        owner.playButton.setVisibility(View.GONE);
        owner.scheduleProgressUpdate();
        owner.animating = false;
    }

    public final void onAnimationRepeat(Animation animation) {

    }

    public final void onAnimationStart(Animation animation) {
        owner.animating = true;
    }
}
