package com.lanreza.eletube.search;

import android.view.View;
import android.widget.AdapterView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.Video;
import com.lanreza.eletube.model.YVideo;
import com.lanreza.eletube.video.VideoDetailActivity;

/**
 * Opens the detail screen for a tapped YouTube search result and logs the tap with the current
 * keyword and search source.
 */
final class VideoItemClickListener implements AdapterView.OnItemClickListener {
	final YoutubeSearchFragment owner;
	
	VideoItemClickListener(YoutubeSearchFragment fragment){
		this.owner = fragment;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// Taps past the loaded videos, such as on the footer row, or on a null entry do nothing.
		if ((owner.videos != null) && (position < owner.videos.size())
				&& (owner.videos.get(position) != null)) {
			YVideo result = (YVideo) owner.videos.get(position);
			// Copies the YVideo into a Video. The image and the publish time are each passed for
			// two parameters, and the remaining ones are fixed to empty or "0".
			Video video = new Video(result.getId(), result.getTitle(),
					result.getDuration(), result.getUrl(),
					result.getImage(), result.getImage(), "",
					result.getViewCount(), result.getPublishedAt(),
					result.getPublishedAt(), "", "0", "0");
			VideoDetailActivity.start(owner.getContext(), video, "search");
			Analytics.getInstance().log("searchx_result", "key_word",
					owner.keyword, "type", "YVideo", "from", owner.source, "id",
					video.getId());
		}
	}
}
