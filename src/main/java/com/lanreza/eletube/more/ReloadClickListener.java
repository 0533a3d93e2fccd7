/*
 * Reloads the current page of the owning ShareWebviewActivity's WebView when its refresh button is
 * clicked.
 */
package com.lanreza.eletube.more;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	final ShareWebviewActivity activity;
	
	ReloadClickListener(ShareWebviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.webView.reload();
	}
}
