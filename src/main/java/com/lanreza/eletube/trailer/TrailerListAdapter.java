/*
 * Binds a list of Trailer objects to trailer_list_item rows and reuses recycled rows through a
 * TrailerListViewHolder kept as the view's tag. Each bind fills the title, duration, view count
 * and poster, the linked premiere title, and like and dislike counts adjusted by YoutubeVoteStore.
 * It then attaches new click listeners that get the adapter and this row's trailer; the vote
 * listeners also get the holder.
 */
package com.lanreza.eletube.trailer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.share.YoutubeVoteStore;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.utils.NumberFormatter;
import com.lanreza.eletube.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the trailer tab. Each row opens the detail (poster), the linked premiere (movie title),
 * shares, likes and dislikes.
 */
public final class TrailerListAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	/**
	 * A raw list; getView casts each element to Trailer.
	 */
	private List trailers;

	public TrailerListAdapter(Context context, List trailers) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.trailers = trailers;
	}

	/**
	 * Sends the trailer id to urlKey; the reply is only printed by LogRequestCallback.
	 */
	static void sendTrailerAction(TrailerListAdapter adapter, String urlKey, String id) {
		ApiRequest request = new ApiRequest();
		request.configure(urlKey, 0, new LogRequestCallback(adapter));
		request.params.add("id", id);
		request.execute();
	}

	@Override
	public final int getCount() {
		return trailers.size();
	}

	@Override
	public final Object getItem(int position) {
		return trailers.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row id is only the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TrailerListViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row's own layout params apply
			// while the ListView attaches the row itself.
			convertView = inflater.inflate(R.layout.trailer_list_item, parent, false);
			holder = new TrailerListViewHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rlyt_content);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.durationText = (TextView) convertView.findViewById(R.id.tvItemTime);
			holder.viewCountText = (TextView) convertView.findViewById(R.id.tv_views);
			holder.movieTitleText = (TextView) convertView.findViewById(R.id.tv_pd_name);
			holder.likeButton = (ImageButton) convertView.findViewById(R.id.btn_like);
			holder.likeCountText = (TextView) convertView.findViewById(R.id.tv_like_num);
			holder.dislikeButton = (ImageButton) convertView.findViewById(R.id.btn_dislike);
			holder.dislikeCountText = (TextView) convertView.findViewById(R.id.tv_dislike_num);
			holder.shareButton = (ImageButton) convertView.findViewById(R.id.btn_share);
			// With the holder stored as the tag, a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (TrailerListViewHolder) convertView.getTag();
		}

		// A recycled row still holds the previous trailer's state, so every view is set on each
		// bind. For example, the premiere title's visibility is set in both branches below.
		Trailer trailer = (Trailer) trailers.get(position);
		holder.titleText.setText(trailer.getTitle());
		// formatDuration turns whole seconds into clock text, e.g. "125" gives "2:05"; text that
		// is not a number is shown as it is.
		holder.durationText.setText(StringUtils.formatDuration(trailer.getDuration()));
		holder.viewCountText.setText(NumberFormatter.formatCount(trailer.getView_count()) + " Views");
		ImageLoader.getInstance().displayImage(trailer.getPoster(), holder.coverImage,
				ImageOptions.create(R.drawable.image_default_video));

		// The linked premiere is shown only when the trailer has one.
		if ("".equals(trailer.getMovie_id())) {
			holder.movieTitleText.setVisibility(View.GONE);
		} else {
			holder.movieTitleText.setVisibility(View.VISIBLE);
			holder.movieTitleText.setText(trailer.getMovie_title());
		}

		// As on the detail screen, a stored vote adds one to the server count and disables the
		// button.
		int likeNum = Integer.valueOf(TextUtils.isEmpty(trailer.getLike()) ? "0" : trailer.getLike());
		// Example: a server count of "12" and a stored like show 13 with the liked icon and a
		// disabled button; an empty count counts as 0.
		boolean liked = YoutubeVoteStore.isLiked(trailer.getId());
		if (liked) {
			likeNum++;
		}
		holder.likeCountText.setText(NumberFormatter.formatShortCount(likeNum));
		holder.likeButton.setImageResource(liked ? R.drawable.video_liked : R.drawable.video_like);
		holder.likeButton.setEnabled(!liked);

		int dislikeNum = Integer.valueOf(TextUtils.isEmpty(trailer.getDislike()) ? "0" : trailer.getDislike());
		boolean disliked = YoutubeVoteStore.isDisliked(trailer.getId());
		if (disliked) {
			dislikeNum++;
		}
		holder.dislikeCountText.setText(NumberFormatter.formatShortCount(dislikeNum));
		holder.dislikeButton.setImageResource(disliked ? R.drawable.video_unliked : R.drawable.video_unlike);
		holder.dislikeButton.setEnabled(!disliked);

		// New listeners on every bind tie each click to the trailer now shown. Kept listeners
		// would act on the trailer the recycled row showed before.
		holder.container.setOnClickListener(new DetailClickListener(this, trailer));
		holder.movieTitleText.setOnClickListener(new PremiereClickListener(this, trailer));
		holder.shareButton.setOnClickListener(new ShareClickListener(this, trailer));
		holder.likeButton.setOnClickListener(new LikeClickListener(this, trailer, holder));
		holder.dislikeButton.setOnClickListener(new DislikeClickListener(this, trailer, holder));
		return convertView;
	}
}
