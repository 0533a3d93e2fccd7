/*
 * Shows the guide's start button once the last image page is selected; it never hides the button
 * again, and the scroll callbacks do nothing.
 */
package com.lanreza.eletube;

import android.support.v4.view.ViewPager;
import android.view.View;

final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	final GuideActivity guideActivity;
	
	GuidePageChangeListener(GuideActivity guideActivity) {
		this.guideActivity = guideActivity;
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public final void onPageScrollStateChanged(int position) {
	}
	
	@Override
	public final void onPageSelected(int position) {
		// For five guide images, selecting position 4 reveals the button.
		if (position == guideActivity.guideImages.length - 1) {
			guideActivity.startButton.setVisibility(View.VISIBLE);
		}
	}
}
