/*
 * Opens the detail screen for one trailer when its list row is clicked, using the adapter's
 * context, then logs a trailer_index event with the trailer id.
 */
package com.lanreza.eletube.trailer;

import android.view.View;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.Trailer;

final class DetailClickListener implements View.OnClickListener {
	final TrailerListAdapter adapter;
	final Trailer trailer;
	DetailClickListener(TrailerListAdapter adapter, Trailer trailer) {
		this.adapter = adapter;
		this.trailer = trailer;
	}
	@Override
	public final void onClick(View v) {
		TrailerDetailActivity.startDetail(adapter.context, trailer.getId());
		
		Analytics.getInstance().log("trailer_index", "id", trailer.getId());
	}
}
