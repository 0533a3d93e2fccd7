/*
 * Applies a tab selection by setting the fragment at that index to refreshing only when the index
 * equals mainActivity.selectedTab, which MainPageChangeListener updates.
 */
package com.lanreza.eletube;

import com.lanreza.eletube.common.RefreshableFragment;
import com.lanreza.eletube.widgets.OnTabSelectedListener;

final class MainItemSelectListener implements OnTabSelectedListener {
	final MainActivity mainActivity;
	
	MainItemSelectListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void onTabSelected(int index) {
		// The index must lie within fragments; a null or empty list is skipped.
		if (mainActivity.fragments != null && !mainActivity.fragments.isEmpty()) {
			RefreshableFragment fragment = (RefreshableFragment) mainActivity.fragments.get(index);
	
			if (fragment != null) {
				fragment.setRefreshing(index == mainActivity.selectedTab);
			}
		}
	}
}
