package com.lanreza.eletube.search;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Ties the fragment's loading spinner to page loads and keeps every link inside the fragment's
 * WebView.
 */
final class GoogleWebViewClient extends WebViewClient {
	
	final GoogleSearchFragment fragment;
	
	GoogleWebViewClient(GoogleSearchFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		fragment.loadingView.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		fragment.loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Loading the link here and returning true keeps navigation in the search tab instead of
		// handing the URL to another app.
		fragment.webView.loadUrl(url);
		return true;
	}
}
