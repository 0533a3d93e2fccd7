package com.lanreza.eletube.widgets;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final PagerSlidingTab tab;
    final int position;

    TabClickListener(PagerSlidingTab pagerSlidingTab, int position) {
        this.tab = pagerSlidingTab;
        this.position = position;
    }

    /**
     * The tab listener hears about the click before tab.viewPager is given the position.
     */
    public final void onClick(View v){
        if(tab.tabListener != null){
            tab.tabListener.onTabSelected(this.position);
        }
        tab.viewPager.setCurrentItem(this.position);
    }
}
