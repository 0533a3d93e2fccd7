package com.lanreza.eletube.widgets;

import android.view.ViewTreeObserver;

/**
 * Runs once after the tabs are laid out: brings the pager's current tab into view.
 */
final class TabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PagerSlidingTab tab;

    TabLayoutListener(PagerSlidingTab pagerSlidingTab) {
        this.tab = pagerSlidingTab;
    }

    @Override
    public final void onGlobalLayout() {
        tab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        tab.currentPosition = tab.viewPager.getCurrentItem();
        PagerSlidingTab.scrollToChild(tab, tab.currentPosition, 0);
    }
}
