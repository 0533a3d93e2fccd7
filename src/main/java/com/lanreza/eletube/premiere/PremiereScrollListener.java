/*
 * Fades in the detail screen's header as the content scrolls, giving it a dark grey whose opacity
 * follows the scroll position.
 */
package com.lanreza.eletube.premiere;

import android.graphics.Color;

import com.lanreza.eletube.widgets.OnScrollChangedListener;

final class PremiereScrollListener implements OnScrollChangedListener {
	final PremiereDetailActivity activity;

	PremiereScrollListener(PremiereDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollChanged(int y) {
		// Header grows more opaque as y approaches scrollOffset
		int alpha = 0;
		if (y < 0) {
			alpha = 0;
		} else {
			// With scrollOffset 400 and y 200, alpha is 200*245/400 = 122; at or past the offset
			// it is 245. scrollOffset must be nonzero for this division.
			alpha = y > activity.scrollOffset ? 0xf5 : y*0xf5/activity.scrollOffset;
		}

		if (y > 0) {
			int color = Color.argb(alpha, 0x1d, 0x1d, 0x1d);
			activity.headerLayout.setBackgroundColor(color);
		} else {
			activity.headerLayout.setBackgroundDrawable(null);
		}
	}
}
