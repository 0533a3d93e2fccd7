/*
 * Records the selected page in mainActivity.selectedTab and then refreshes that page's fragment.
 */
package com.lanreza.eletube;

import android.support.v4.view.ViewPager;

import com.lanreza.eletube.common.RefreshableFragment;

final class MainPageChangeListener implements ViewPager.OnPageChangeListener {
	final MainActivity mainActivity;
	
	MainPageChangeListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void onPageSelected(int pageIndex) {
		// The index is stored before the lookup, so MainItemSelectListener sees the current tab
		// when it compares indices.
		mainActivity.selectedTab = pageIndex;
	
		// A null or empty fragment list skips the refresh, but selectedTab is still updated.
		if (mainActivity.fragments != null && !mainActivity.fragments.isEmpty()) {
			RefreshableFragment fragment = (RefreshableFragment) mainActivity.fragments.get(mainActivity.selectedTab);
	
			if (fragment != null) {
				fragment.onRefresh();
			}
		}
	}
	
	@Override
	public final void onPageScrolled(int pageIndex, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public final void onPageScrollStateChanged(int pageIndex) {
	}
}
