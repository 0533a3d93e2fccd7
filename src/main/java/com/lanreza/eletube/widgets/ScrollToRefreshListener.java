/*
 * Listens to the move to the refresh position and makes the header visible when the move starts.
 * At the end, if refreshing is still on and the move came from a user release, refreshListener is
 * called. If refreshing was turned off meanwhile, the header is hidden and the views slide back.
 * contentTop is then resynced from the content.
 */
package com.lanreza.eletube.widgets;

import android.view.View;
import android.view.animation.Animation;

final class ScrollToRefreshListener implements Animation.AnimationListener {
    final PullRefreshLayout layout;

    ScrollToRefreshListener(PullRefreshLayout layout){
        this.layout = layout;
    }

    public final void onAnimationEnd(Animation animation) {
        if(layout.refreshing){
            if (layout.notifyOnComplete && layout.refreshListener != null) {
                layout.refreshListener.onRefresh();
            }
        }else{
            layout.refreshLayout.setVisibility(View.GONE);
            layout.animateToStart();
        }
        layout.contentTop = layout.contentView.getTop();
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        layout.refreshLayout.setVisibility(View.VISIBLE);
    }
}
