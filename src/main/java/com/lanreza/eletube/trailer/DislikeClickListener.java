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
 * Dislike button in a list row, accepted only while the trailer is not liked locally.
 * holder.dislikeCountText gets the count, and holder.dislikeButton gets the disliked icon and is
 * disabled.
 */
final class DislikeClickListener implements View.OnClickListener {
	final TrailerListAdapter adapter;
	final Trailer trailer;
	final TrailerListViewHolder holder;
	DislikeClickListener(TrailerListAdapter adapter, Trailer trailer,
			TrailerListViewHolder holder) {
		this.adapter = adapter;
		this.trailer = trailer;
		this.holder = holder;
	}
	@Override
	public final void onClick(View v) {
		if (!YoutubeVoteStore.isLiked(trailer.getId())) {
			Toast.makeText(adapter.context, "Dislike +1", Toast.LENGTH_SHORT).show();
			// getDislike() is numeric text or empty (0). The count shown is the server value plus one,
			// e.g. "7" shows 8, and trailer itself is not updated.
			int dislikeNum = Integer.valueOf(TextUtils.isEmpty(trailer.getDislike()) ? "0" : trailer.getDislike());
			int newDislikeNum = dislikeNum + 1;
			holder.dislikeCountText.setText(NumberFormatter.formatShortCount(newDislikeNum));
			holder.dislikeButton.setImageResource(R.drawable.video_unliked);
			holder.dislikeButton.setEnabled(false);
			
			YoutubeVoteStore.addDislike(trailer.getId());
			TrailerListAdapter.sendTrailerAction(adapter, "url_trailer_dislike", trailer.getId());
			
			Analytics.getInstance().log("trailer_action",
					"action", "dislike", "id", trailer.getId());
		}
	}
}
