package com.lanreza.eletube.search;

import android.view.View;

import com.lanreza.eletube.model.YVideos;
import com.lanreza.eletube.net.ContentValidator;

/**
 * Receives the API response for one YoutubeSearchFragment request and turns it into YVideo items.
 * It either starts a new list or appends a page to the current one, and returns true only when at
 * least one video was parsed.
 */
final class VideoSearchCallback implements ContentValidator {

	final YoutubeSearchFragment owner;
	final boolean  append;
	
	VideoSearchCallback(YoutubeSearchFragment fragment, boolean append){
		this.owner = fragment;
		this.append = append;
	}

	@Override
	public final boolean validate(String response) {
		if(append){
			// The spinner that fetchVideos showed is hidden first, so a failed or empty response
			// still clears it. Making the footer spinner invisible lets VideoListScrollListener
			// request pages again.
			owner.footerProgressBar.setVisibility(View.INVISIBLE);
		}
		else{
			owner.loadingView.setVisibility(View.GONE);
		}
		
		if (response != null) {
			try {
				YVideos result = SearchHistory.parseVideos(response);
				if ((result != null) && (result.getListYVideo() != null)
						&& (!result.getListYVideo().isEmpty())) {
					// These values drive footer removal and the page token of the next request.
					owner.totalCount = result.getTotal();
					owner.nextPageToken = result.getNext_token();
					if (append) {
						owner.videos.addAll(result.getListYVideo());
						owner.adapter.notifyDataSetChanged();
						owner.listView.requestFocusFromTouch();
					} else {
						// A first page replaces the list and adapter outright, while appends reuse
						// both and only notify.
						owner.videos = result.getListYVideo();
						owner.adapter = new SearchVideoAdapter(owner.getContext(),
								owner.videos);
						owner.listView.setAdapter(owner.adapter);
						owner.listView
								.setOnItemClickListener(new VideoItemClickListener(owner));
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
