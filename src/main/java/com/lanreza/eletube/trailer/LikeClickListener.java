package com.lanreza.eletube.trailer;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanreza.eletube.R;
import com.lanreza.eletube.share.YoutubeVoteStore;
import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.utils.NumberFormatter;

/**
 * Like button in a list row, accepted only while the trailer is not disliked locally.
 * holder.likeCountText gets the count, and holder.likeButton gets the liked icon and is
 * disabled.
 */
final class LikeClickListener implements View.OnClickListener {
	final TrailerListAdapter adapter;
	final Trailer trailer;
	final TrailerListViewHolder holder;
	LikeClickListener(TrailerListAdapter adapter, Trailer trailer, TrailerListViewHolder holder) {
		this.adapter = adapter;
		this.trailer = trailer;
		this.holder = holder;
	}
	@Override
	public final void onClick(View v) {
		if (!YoutubeVoteStore.isDisliked(trailer.getId())) {
			Toast.makeText(adapter.context, "Like +1", Toast.LENGTH_SHORT).show();
			// getLike() is numeric text or empty (0). The count shown is the server value plus one, e.g.
			// "41" shows 42, and trailer itself is not updated.
			int likeNum = Integer.valueOf(TextUtils.isEmpty(trailer.getLike()) ? "0" : trailer.getLike());
			int newLikeNum = likeNum + 1;
			holder.likeCountText.setText(NumberFormatter.formatShortCount(newLikeNum));
			holder.likeButton.setImageResource(R.drawable.video_liked);
			holder.likeButton.setEnabled(false);
			
			YoutubeVoteStore.addLike(trailer.getId());
			TrailerListAdapter.sendTrailerAction(adapter, "url_trailer_like", trailer.getId());
			
			Analytics.getInstance().log("trailer_action", "action",
					"like", "id", trailer.getId());
		}
	}
}
