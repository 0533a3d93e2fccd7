/*
 * Shows every video from url_video_list in a ListView and opens a video's detail when a row is
 * tapped. An ApiRequest posts the raw response back to validate, which parses it and refills the
 * same videos list the adapter was built over, so notifyDataSetChanged alone redraws the rows.
 * onActivityCreated must run first because it sets loadingView, listView and adapter, which
 * loadVideos and validate use. onRefresh checks listView for that reason.
 */
package com.lanreza.eletube.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.common.RefreshableFragment;
import com.lanreza.eletube.R;
import com.lanreza.eletube.model.Video;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.net.ContentValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * "Video" home tab: the list from url_video_list (VideoListParser), reloaded each time the tab is
 * selected. A row opens the video's detail.
 */
public final class VideoListFragment extends RefreshableFragment implements
		AdapterView.OnItemClickListener, ContentValidator {
	private View rootView;
	View loadingView;
	ListView listView;
	VideoListAdapter adapter;
	/**
	 * The adapter holds this very list object, so validate clears and refills it rather than
	 * replacing it.
	 */
	List videos = new ArrayList();

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.video_fragment, container, false);
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadingView = rootView.findViewById(R.id.loadingProgressBar);
		listView = (ListView) rootView.findViewById(R.id.lvVideo);
		adapter = new VideoListAdapter(getActivity(), videos);
		// The tab lists every video, not the first three.
		adapter.showAll();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The first fetch happens only when the list is still empty; later reloads come through
		// onRefresh.
		if (videos.isEmpty()) {
			loadVideos();
		}
	}

	void loadVideos() {
		// The spinner shows only when there are no rows yet; on a reload the old rows stay visible
		// until new ones arrive.
		if (videos.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
		}
		ApiRequest request = new ApiRequest();
		// Passing this as the ContentValidator routes the response to validate.
		request.configure("url_video_list", 0, this);
		request.execute();
	}

	/**
	 * Called when the tab is selected; does nothing before the view exists.
	 */
	@Override
	public final void onRefresh() {
		if (listView != null) {
			loadVideos();
		}
	}

	@Override
	public final void setRefreshing(boolean refresh) {
		// A false argument does nothing; true scrolls back to the first row.
		if (listView != null && refresh) {
			listView.setSelection(0);
		}
	}

	@Override
	public final boolean validate(String content) {
		// The spinner is hidden before parsing so it goes away even when parsing fails, throws or
		// yields nothing.
		loadingView.setVisibility(View.GONE);
		try {
			List list = VideoListParser.parseVideoList(content);
			// A null or empty parse result returns false and leaves the previous rows on screen.
			if (list != null && !list.isEmpty()) {
				videos.clear();
				videos.addAll(list);
				adapter.notifyDataSetChanged();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Video video = (Video) adapter.getItem(position);
		VideoDetailActivity.start(getActivity(), video, "video");
		// The open is logged only after the detail screen has been started.
		Analytics.getInstance().log("video_index", "id", video.getId());
	}
}
