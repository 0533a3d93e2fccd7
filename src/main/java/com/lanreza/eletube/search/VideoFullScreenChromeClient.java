package com.lanreza.eletube.search;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's HTML5 full-screen video in SearchActivity's full-screen container and puts it back
 * when the page leaves full screen.
 */
final class VideoFullScreenChromeClient extends WebChromeClient {
	final GoogleSearchFragment fragment;

	VideoFullScreenChromeClient(GoogleSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		ViewGroup container = fragment.activity == null ? null : fragment.activity.getFullScreenContainer();
		// Already full screen, or nowhere to show it: the page is told to leave full screen.
		if (fragment.fullScreenView != null || container == null) {
			callback.onCustomViewHidden();
			return;
		}
		fragment.fullScreenView = view;
		fragment.fullScreenCallback = callback;
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onHideCustomView() {
		if (fragment.fullScreenView == null)
			return;
		ViewGroup container = fragment.activity.getFullScreenContainer();
		if (container != null) {
			container.removeView(fragment.fullScreenView);
			container.setVisibility(View.GONE);
		}
		fragment.fullScreenView = null;
		if (fragment.fullScreenCallback != null)
			fragment.fullScreenCallback.onCustomViewHidden();
		fragment.fullScreenCallback = null;
	}
}
