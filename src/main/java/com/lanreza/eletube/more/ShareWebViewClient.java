/*
 * Intercepts every navigation in the share WebView, loading the URL itself and returning true,
 * with two special cases.
 */
package com.lanreza.eletube.more;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class ShareWebViewClient extends WebViewClient {
	final ShareWebviewActivity activity;
	
	final String url;
	
	ShareWebViewClient(ShareWebviewActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}
	
	@Override  
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		// Twitter login success
		if(!activity.loginDone && url != null && url.startsWith("https://mobile.twitter.com/home?login")) {
			activity.loginDone = true;
			view.loadUrl(this.url);
		} else if(url != null && url.startsWith("https://www.facebook.com/dialog/return/close")) {
			// FB share success
			Toast.makeText(activity, "Share Success", Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			view.loadUrl(url);
		}
		
		return true;
	}
	
}
