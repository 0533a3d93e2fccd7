/*
 * Turns a List of YVideo into search result rows, binding each row through a VideoViewHolder kept
 * in the reused view's tag. Duration and view count are formatted by StringUtils and
 * NumberFormatter before display. The thumbnail is requested through the universal image loader's
 * singleton, which loads it asynchronously with options built for the default video drawable.
 */
package com.lanreza.eletube.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.model.YVideo;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.utils.NumberFormatter;
import com.lanreza.eletube.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * YouTube search result rows: thumbnail, title, duration and view count. The count is exactly the
 * number of videos, which VideoListScrollListener compares with the footer's position.
 */
final class SearchVideoAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List videos;

	SearchVideoAdapter(Context context, List videos) {
		this.inflater = LayoutInflater.from(context);
		this.videos = videos;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty. getItem and getView read the list directly, so they rely on
		// the list view asking only for positions below this count.
		return videos == null ? 0 : videos.size();
	}

	@Override
	public final Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_video_item, parent, false);
			holder = new VideoViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_name);
			holder.durationText = (TextView) convertView.findViewById(R.id.item_time);
			holder.viewCountText = (TextView) convertView.findViewById(R.id.item_des);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}

		// The cast assumes every element is a YVideo.
		YVideo video = (YVideo) videos.get(position);
		holder.title.setText(video.getTitle());
		holder.durationText.setText(StringUtils.formatDuration(video.getDuration()));
		// The fixed English suffix " views" is appended after the formatted count.
		holder.viewCountText.setText(NumberFormatter.formatCount(video.getViewCount()) + " views");
		// The request targets the reused ImageView, so each bind asks for this position's image
		// with image_default_video supplied through ImageOptions.forDrawable.
		ImageLoader.getInstance().displayImage(video.getImage(), holder.thumbnail,
				ImageOptions.forDrawable(R.drawable.image_default_video));
		return convertView;
	}
}
