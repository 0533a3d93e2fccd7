package com.lanreza.eletube;

import android.view.View;

/**
 * Next and skip both leave the guide through startMain.
 */
final class GuideNextClickListener implements View.OnClickListener {
	final GuideActivity guideActivity;
	
	GuideNextClickListener(GuideActivity guideActivity) {
		this.guideActivity = guideActivity;
	}
	
	@Override
	public final void onClick(View v) {
		GuideActivity.startMain(guideActivity);
	}
}
