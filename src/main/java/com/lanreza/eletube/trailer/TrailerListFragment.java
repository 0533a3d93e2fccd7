/*
 * Shows the paged trailer list. onActivityCreated adds a loading footer, sets a TrailerListAdapter
 * over trailers and loads the first page when trailers is empty. loadTrailers sends page, pagesize
 * 10 and any stored refresh time, and TrailerPageCallback hides the matching progress view, fills
 * trailers, sets totalCount and steps page back when a next page fails. A stop on the footer asks
 * for the next page, and TrailerRefreshListener reloads from page 1.
 */
package com.lanreza.eletube.trailer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.RefreshableFragment;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.widgets.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public final class TrailerListFragment extends RefreshableFragment implements
		AbsListView.OnScrollListener {
	private View rootView;
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.trailer_fragment, container, false);
		return rootView;
	}

	Activity activity;
	View loadingView;
	PullRefreshLayout refreshLayout;
	ListView listView;
	TrailerListAdapter adapter;
	View footerView;
	ProgressBar footerProgress;

	/**
	 * Passed to TrailerListAdapter and filled or cleared by TrailerPageCallback, which calls
	 * notifyDataSetChanged after each change.
	 */
	List trailers = new ArrayList();

	private int pageSize = 10;
	int page = 1;
	/**
	 * Total from the last page that had items; once trailers reaches it, the footer is removed and
	 * scrolling loads no more pages.
	 */
	int totalCount = 0;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		loadingView = rootView.findViewById(R.id.loadingProgressBar);
		listView = (ListView) rootView.findViewById(R.id.lvVideo);

		footerView = activity.getLayoutInflater()
				.inflate(R.layout.loading, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.loading_progressbar);
		listView.addFooterView(footerView);
		adapter = new TrailerListAdapter(getActivity(), trailers);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		// Skips the first load when trailers already holds items from an earlier load.
		if (trailers.isEmpty()) {
			loadTrailers(0);
		}

		refreshLayout = (PullRefreshLayout) rootView
				.findViewById(R.id.pullRefreshLayout);
		refreshLayout.setOnRefreshListener(new TrailerRefreshListener(this));
	}
	
	@Override
	public final void setRefreshing(boolean refresh) {
		// Only scrolls back to the top; setRefreshing(false) does nothing, and the reload is
		// started by TrailerRefreshListener.
		if (listView != null && refresh) {
			listView.setSelection(0);
		}
	}

	@Override
	public final void onRefresh() {

	}

	// type: 0 = first load, 1 = pull to refresh, 2 = next page
	void loadTrailers(final int type) {
		if (type == 0) {
			loadingView.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			footerProgress.setVisibility(View.VISIBLE);
		}

		ApiRequest request = new ApiRequest();
		request.configure("url_trailer_list", 12, new TrailerPageCallback(this, type));
		String refreshTime = AppConfig.getSetting("trailer_refresh_time");
		if (refreshTime != null && refreshTime.equals("") == false) {
			request.params.add("refresh_time", refreshTime);
		}

		// page is sent as it stands: 1 for a first load or a refresh, or the value
		// onScrollStateChanged advanced for a next page.
		request.params.add("page", page);
		request.params.add("pagesize", pageSize);

		request.execute();
	}

	private int lastVisibleItem;

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible row. E.g. with adapter.getCount() of 10 and the footer at
		// position 10, showing rows 5 to 10 gives 5 + 6 - 1 = 10, which matches the count and so
		// marks the footer as visible.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops on the footer, no page load is running and
		// the network is up. After the footer is removed on the last page, this never matches.
		// page is advanced before the request; TrailerPageCallback steps it back if the page fails.
		if (adapter != null && lastVisibleItem == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& footerProgress.getVisibility() != View.VISIBLE
				&& AppUtils.isNetworkAvailable(activity)) {
			page = page + 1;
			loadTrailers(2);
		}
	}
}
