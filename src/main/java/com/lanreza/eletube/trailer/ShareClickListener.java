/*
 * Shares a trailer from a list row through ShareHelper, built with the trailer content type, id
 * and title, then logs a share action.
 */
package com.lanreza.eletube.trailer;

import android.view.View;

import com.lanreza.eletube.share.ContentType;
import com.lanreza.eletube.share.ShareHelper;
import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.Trailer;

final class ShareClickListener implements View.OnClickListener {
	final TrailerListAdapter adapter;
	final Trailer trailer;
	ShareClickListener(TrailerListAdapter adapter, Trailer trailer) {
		this.adapter = adapter;
		this.trailer = trailer;
	}
	@Override
	public final void onClick(View v) {
		ShareHelper shareHelper = new ShareHelper(adapter.context,
				ContentType.trailer.toString(), trailer.getId(), trailer.getTitle());
		// The trailer_list referrer tells these shares apart from the trailer_detail ones sent by
		// TrailerDetailActivity.
		shareHelper.shareWithReferrer("trailer_list");
		
		Analytics.getInstance().log("trailer_action", "action", "share",
				"id", trailer.getId());
	}
}
