/*
 * An animation used as a timer that moves content and header from startOffsetTop back to 0,
 * applying the difference from the content's current top each frame. From 128 at time 0.25 the
 * target is 128 - 32 = 96, and a start of 0 stays at 0.
 */
package com.lanreza.eletube.widgets;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ScrollToStartAnimation extends Animation {
    final PullRefreshLayout layout;

    ScrollToStartAnimation(PullRefreshLayout pullRefreshLayout) {
        this.layout = pullRefreshLayout;
    }

    public final void applyTransformation(float interpolatedTime, Transformation t) {
        int targetTop = 0;
        if(layout.startOffsetTop != 0){
            targetTop = layout.startOffsetTop - (int)(layout.startOffsetTop * interpolatedTime);
        }
        int offset = targetTop - layout.contentView.getTop();
        PullRefreshLayout.offsetTargetTop(layout, offset);
    }
}
