/*
 * Shows Google video search results in a WebView. onCreateView finds the WebView and the loading
 * spinner. onActivityCreated then turns on JavaScript, DOM storage and plugins and installs the
 * two clients. search loads a results URL built from the query, and GoogleWebViewClient shows or
 * hides loadingView as pages load. onDestroyView pauses any playing video and destroys the
 * WebView, after which search does nothing.
 */
package com.lanreza.eletube.search;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.common.RefreshableFragment;

public final class GoogleSearchFragment extends RefreshableFragment {

	View loadingView;
	SearchActivity activity;
	WebView webView;
	WebChromeClient.CustomViewCallback fullScreenCallback;
	View fullScreenView;
	
	/**
	 * The encoded query is appended directly, so "cats dogs" loads this prefix followed by
	 * cats%20dogs.
	 */
	private String baseUrl = "http://www.google.com/search?tbm=vid&hl=en&q=";
	private final String pauseVideoScript = 
			  "javascript:try {document.getElementsByTagName('video')[0].pause();}" +
		      " catch(err) {}";

	public final void search(String query) {
		// A null webView covers calls made before onCreateView and after onDestroyView.
		if (query == null || query.equals("") || webView == null)
			return;
		String url = this.baseUrl + Uri.encode(query);
		this.webView.loadUrl(url);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = ((SearchActivity) getActivity());
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		this.webView.setWebChromeClient(new VideoFullScreenChromeClient(this));
		this.webView.setWebViewClient(new GoogleWebViewClient(this));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_google_fragment, container,
				false);
		loadingView = view.findViewById(R.id.loadingProgressBar);
		webView = (WebView) view.findViewById(R.id.wv_search);
		return view;
	}
	
	@Override
	public final void onDestroyView(){

		try {
			if (this.webView != null) {
				// The pause script runs while the WebView is still alive, and its own try block
				// swallows the error when the page has no video element.
				this.webView.loadUrl(pauseVideoScript);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroyView();

		try {
			if (this.webView != null) {
				this.webView.destroy();
				// Clearing the field makes later search calls return early instead of touching a
				// destroyed WebView.
				this.webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
