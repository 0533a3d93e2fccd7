/*
 * Forwards page load progress to YoutubeWebviewActivity and manages its full-screen state.
 * onShowCustomView stores the video view and its callback in the activity's fields and puts the
 * view into fullscreenContainer, and onHideCustomView undoes those steps. The activity's
 * customView field decides whether a show is accepted or a hide has anything to do.
 */
package com.lanreza.eletube.more;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Drives YoutubeWebviewActivity's progress bar and shows HTML5 full-screen video in its
 * full-screen container.
 */
final class FullscreenChromeClient extends WebChromeClient {
	final YoutubeWebviewActivity activity;

	FullscreenChromeClient(YoutubeWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		YoutubeWebviewActivity.updateProgress(activity, newProgress);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Already full screen, or no container: the page is told to leave full screen.
		if (activity.customView != null || activity.fullscreenContainer == null) {
			callback.onCustomViewHidden();
			return;
		}
		// customView, customViewCallback and inFullscreen are set together, so a second show is
		// refused until a hide clears customView.
		activity.customView = view;
		activity.customViewCallback = callback;
		activity.inFullscreen = true;
		activity.fullscreenContainer.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.fullscreenContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onHideCustomView() {
		// A hide with nothing shown does nothing, so repeated calls change nothing.
		if (activity.customView == null)
			return;
		activity.fullscreenContainer.removeView(activity.customView);
		activity.fullscreenContainer.setVisibility(View.GONE);
		activity.customView = null;
		activity.inFullscreen = false;
		// The stored callback is told last, after the container is hidden. It is then dropped so
		// it is not called twice.
		if (activity.customViewCallback != null)
			activity.customViewCallback.onCustomViewHidden();
		activity.customViewCallback = null;
	}
}
