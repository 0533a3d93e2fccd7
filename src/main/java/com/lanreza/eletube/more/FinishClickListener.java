/*
 * Closes the owning ShareWebviewActivity when its attached view, the back button there, is
 * clicked.
 */
package com.lanreza.eletube.more;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final ShareWebviewActivity activity;
	
	FinishClickListener(ShareWebviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
