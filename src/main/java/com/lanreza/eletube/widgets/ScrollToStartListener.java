/*
 * Listens to the slide back to the top. When it ends, the header is hidden and contentTop is
 * resynced from the content's position, so later layouts use the final position.
 */
package com.lanreza.eletube.widgets;

import android.view.View;
import android.view.animation.Animation;

final class ScrollToStartListener implements Animation.AnimationListener {
    final PullRefreshLayout layout;

    ScrollToStartListener(PullRefreshLayout layout){
        this.layout = layout;
    }

    public final void onAnimationEnd(Animation animation) {
        layout.refreshLayout.setVisibility(View.GONE);
        layout.contentTop = layout.contentView.getTop(); //contentTop还原
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
