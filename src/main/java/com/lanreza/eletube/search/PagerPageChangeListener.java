/*
 * Keeps SearchActivity.currentPage equal to the pager's selected page, so the activity knows which
 * tab is showing.
 */
package com.lanreza.eletube.search;

import android.support.v4.view.ViewPager;

final class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final SearchActivity activity;
	
	PagerPageChangeListener(SearchActivity activity){
		this.activity = activity;
	}

	// page selected: remember the current tab
	@Override
	public void onPageSelected(int position) {
		activity.currentPage = position;
	}

	/**
	 * Offsets during a swipe need no handling, since only the settled page index is recorded.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
