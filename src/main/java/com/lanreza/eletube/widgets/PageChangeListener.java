package com.lanreza.eletube.widgets;

import android.support.v4.view.cs;

final class PageChangeListener implements cs {
    final PagerSlidingTab tab;

    private PageChangeListener(PagerSlidingTab slidingTab) {
        this.tab = slidingTab;
    }

    /**
     * The byte is ignored; this is the constructor the rest of the package can reach.
     */
    PageChangeListener(PagerSlidingTab pagerSlidingTab, byte b) {
        this(pagerSlidingTab);
    }

    /**
     * The delegate hears the position before the tabs update.
     */
    public final void a(int position) {
        if(tab.delegatePageListener != null){
            tab.delegatePageListener.a(position);
        }
        tab.updateTabSelection(position);
    }

    /**
     * Scrolling follows a fraction of the current tab's width: a 200px tab at offset 0.25 scrolls
     * 50px.
     */
    public final void a(int position, float offset, int offsetPixels) {
        tab.currentPosition = position;
        tab.positionOffset = offset;
        tab.scrollToChild(position, (int)(tab.tabsContainer.getChildAt(position).getWidth() * offset));
        tab.invalidate();
        if(tab.delegatePageListener != null){
            tab.delegatePageListener.a(position, offset, offsetPixels);
        }
    }

    public final void b(int state){
        // For state 0 the strip snaps to the pager's position with no partial offset.
        if(state == 0){
            tab.scrollToChild(tab.viewPager.b(), 0);
        }
        if(tab.delegatePageListener != null){
            tab.delegatePageListener.b(state);
        }
    }
}
