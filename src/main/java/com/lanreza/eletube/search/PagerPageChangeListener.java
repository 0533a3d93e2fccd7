package com.lanreza.eletube.search;

import android.support.v4.view.cs;

/**
 * Only records the selected tab.
 */
final class PagerPageChangeListener implements cs {
	
	final SearchActivity activity;
	
	PagerPageChangeListener(SearchActivity activity){
		this.activity = activity;
	}

	// page selected: remember the current tab
	@Override
	public void a(int position) {
		// onCreate reads currentPage when it sets up the pager and tab strip.
		activity.currentPage = position;
	}

	@Override
	public void a(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void b(int state) {

	}

}
