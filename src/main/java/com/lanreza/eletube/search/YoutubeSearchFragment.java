/*
 * Lists YouTube search results from the app's API, one page at a time. search resets the keyword,
 * token and list, re-adds the loading footer and calls fetchVideos. The response reaches
 * VideoSearchCallback, which fills or extends videos and adapter and stores nextPageToken and
 * totalCount. VideoListScrollListener reads lastVisibleItem, totalCount and the footer spinner to
 * call fetchVideos(true) for later pages.
 */
package com.lanreza.eletube.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanreza.eletube.R;
import com.lanreza.eletube.common.RefreshableFragment;
import com.lanreza.eletube.net.ApiRequest;

import java.util.List;

public final class YoutubeSearchFragment extends RefreshableFragment {
    View loadingView;
    ListView listView;
    ProgressBar footerProgressBar;
    View footerView;
    
    private AbsListView.OnScrollListener scrollListener = 
    		new VideoListScrollListener(this);
    
    
    /**
     * The number of results asked for in each request.
     */
    private int pageSize = 10;
    List videos = null;
    String keyword;
    String source;
    /**
     * Both fields are written by the listener and the callback. A totalCount of zero keeps the
     * footer in place.
     */
    int lastVisibleItem, totalCount = 0;
    String nextPageToken;
    SearchVideoAdapter adapter;

	final void fetchVideos(boolean loadMore) {
		if (loadMore)
			this.footerProgressBar.setVisibility(View.VISIBLE);
		else
			this.loadingView.setVisibility(View.VISIBLE);

		ApiRequest request = new ApiRequest();
		// The callback is told whether this is an append, so it hides the matching spinner and
		// chooses between adding a page and starting a new list.
		request.configure("url_youtube_search", 24, new VideoSearchCallback(this, loadMore));
		request.params.add("kw", this.keyword);
		request.params.add("page_size", this.pageSize);
		// The token is sent only after a page has returned one. search clears it, so a new keyword
		// starts from the first page.
		if ((this.nextPageToken != null) && (!this.nextPageToken.equals("")))
			request.params.add("page_token", this.nextPageToken);

		request.execute();
	}

	public final void search(String keyword, String source) {
		// A null listView means onCreateView has not run yet, so the search is dropped.
		if ((this.listView == null) || (keyword == null)
				|| (keyword.equals("")))
			return;
		// Repeating the current keyword does nothing, which keeps the loaded pages.
		if ((this.keyword != null) && (keyword.equals(this.keyword)))
			return;

		this.source = source;
		this.keyword = keyword;
		this.nextPageToken = null;
		this.videos = null;
		// Removing before adding keeps exactly one footer, whether or not the previous search's
		// last page already dropped it.
		if (this.listView.getFooterViewsCount() > 0)
			this.listView.removeFooterView(this.footerView);
		this.listView.addFooterView(this.footerView);
		// Clearing the adapter empties the list while the first page loads.
		this.listView.setAdapter(null);
		fetchVideos(false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_youtube_fragment,
				container, false);
		this.loadingView = view.findViewById(R.id.loadingProgressBar);
		this.listView = ((ListView) view.findViewById(R.id.lvSearchVideo));
		// The footer is made once and reused across searches, and its progress bar is the paging
		// spinner the scroll listener checks.
		this.footerView = getActivity().getLayoutInflater().inflate(
				R.layout.loading, null);
		this.footerProgressBar = ((ProgressBar) this.footerView
				.findViewById(R.id.loading_progressbar));
		this.listView.setOnScrollListener(this.scrollListener);

		return view;
	}
}
