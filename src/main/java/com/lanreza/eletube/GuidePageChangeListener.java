package com.lanreza.eletube;

import android.support.v4.view.cs;
import android.view.View;

final class GuidePageChangeListener implements cs {
	final GuideActivity guideActivity;
	
	GuidePageChangeListener(GuideActivity guideActivity) {
		this.guideActivity = guideActivity;
	}
	
	@Override
	public final void a(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public final void b(int position) {
	}
	
	/**
	 * Shows the start button once the last guide image is reached; this listener never hides it
	 * again.
	 */
	@Override
	public final void a(int position) {
		if (position == guideActivity.guideImages.length - 1) {
			guideActivity.startButton.setVisibility(View.VISIBLE);
		}
	}
}
