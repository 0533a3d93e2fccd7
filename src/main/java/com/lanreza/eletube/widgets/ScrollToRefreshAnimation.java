/*
 * An animation used only as a timer. Each frame moves the pull layout's content and header
 * linearly from startOffsetTop toward maxOffset, applying the difference from the content's
 * current top. With start 189, maxOffset 128 and time 0.5, the target is 189 + (int)(-30.5) = 159.
 */
package com.lanreza.eletube.widgets;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ScrollToRefreshAnimation extends Animation {
    final PullRefreshLayout layout;

    ScrollToRefreshAnimation(PullRefreshLayout pullRefreshLayout) {
        this.layout = pullRefreshLayout;
    }

    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        int targetTop = layout.startOffsetTop + (int)((layout.maxOffset - layout.startOffsetTop) * interpolatedTime);
        int offset = targetTop - layout.contentView.getTop();
        PullRefreshLayout.offsetTargetTop(layout, offset);
    }
}
