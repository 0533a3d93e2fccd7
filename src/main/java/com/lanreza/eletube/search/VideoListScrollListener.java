package com.lanreza.eletube.search;

import android.view.View;
import android.widget.AbsListView;

/**
 * Drives paging for YoutubeSearchFragment. It tracks the last visible row, drops the footer once
 * every reported result is listed, and asks for the next page when scrolling stops on the footer.
 */
final class VideoListScrollListener implements AbsListView.OnScrollListener {
	final YoutubeSearchFragment owner;
	
	VideoListScrollListener(YoutubeSearchFragment fragment){
		this.owner = fragment;
	}

	@Override
	public final void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// For example, with rows 20 to 29 visible, lastVisibleItem is 29.
		owner.lastVisibleItem = (firstVisibleItem + visibleItemCount - 1);
		// totalItemCount includes the footer, so with totalCount 30 the footer goes once 30 videos
		// are listed. A totalCount of zero means no page has returned yet.
		if((owner.totalCount != 0) && (owner.totalCount == totalItemCount - 1)){
			owner.listView.removeFooterView(owner.footerView);
			owner.listView.requestFocusFromTouch();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// The footer's index equals the video count. Fetching only while idle and with the
			// spinner hidden prevents overlapping requests.
			if ((owner.adapter != null) && (owner.lastVisibleItem == owner.adapter.getCount())
					&& (scrollState == SCROLL_STATE_IDLE) && (owner.footerProgressBar.getVisibility() != View.VISIBLE))
				owner.fetchVideos(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
