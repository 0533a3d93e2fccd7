/*
 * ViewPager listener that keeps a PagerSlidingTab strip in step with its pager and forwards every
 * callback to the tab's delegatePageListener when one is set. Selecting a page updates the
 * highlighted tab, and scrolling stores the position and offset the strip draws from. Reaching
 * idle snaps the strip to the pager's current item.
 */
package com.lanreza.eletube.widgets;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTab tab;

    PageChangeListener(PagerSlidingTab slidingTab) {
        this.tab = slidingTab;
    }

    public final void onPageSelected(int position) {
        if(tab.delegatePageListener != null){
            tab.delegatePageListener.onPageSelected(position);
        }
        tab.updateTabSelection(position);
    }

    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        tab.currentPosition = position;
        tab.positionOffset = offset;
        // The scroll amount is the offset fraction of the current tab's width: a 200-pixel tab at
        // offset 0.25 scrolls 50 pixels past its start.
        PagerSlidingTab.scrollToChild(tab, position, (int)(tab.tabsContainer.getChildAt(position).getWidth() * offset));
        tab.invalidate();
        if(tab.delegatePageListener != null){
            tab.delegatePageListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    public final void onPageScrollStateChanged(int state){
        if(state == ViewPager.SCROLL_STATE_IDLE){
            PagerSlidingTab.scrollToChild(tab, tab.viewPager.getCurrentItem(), 0);
        }
        if(tab.delegatePageListener != null){
            tab.delegatePageListener.onPageScrollStateChanged(state);
        }
    }
}
