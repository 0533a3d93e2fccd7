package com.lanreza.eletube;

import android.view.View;

/**
 * Skip and next both leave the guide through startMain.
 */
final class GuideSkipClickListener implements View.OnClickListener {
	final GuideActivity guideActivity;
	
	GuideSkipClickListener(GuideActivity guideActivity) {
		this.guideActivity = guideActivity;
	}
	
	@Override
	public final void onClick(View v) {
		GuideActivity.startMain(guideActivity);
	}
}
