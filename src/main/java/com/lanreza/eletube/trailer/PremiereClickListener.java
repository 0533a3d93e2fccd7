/*
 * Opens PremiereDetailActivity for the trailer's movie when a list row's premiere view is clicked,
 * passing the movie id as the "id" extra, then logs a trailer_Premiere event.
 */
package com.lanreza.eletube.trailer;

import android.content.Intent;
import android.view.View;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.premiere.PremiereDetailActivity;

final class PremiereClickListener implements View.OnClickListener {
	final TrailerListAdapter adapter;
	final Trailer trailer;
	PremiereClickListener(TrailerListAdapter adapter, Trailer trailer) {
		this.adapter = adapter;
		this.trailer = trailer;
	}
	@Override
	public final void onClick(View v) {
		// An empty movie id makes the click do nothing: no screen opens and nothing is logged.
		if (!trailer.getMovie_id().equals("")) {
			Intent intent = new Intent(adapter.context,
					PremiereDetailActivity.class);
			intent.putExtra("id", trailer.getMovie_id());
			adapter.context.startActivity(intent);
			
			Analytics.getInstance().log("trailer_Premiere", "id",
					trailer.getMovie_id());
		}
	}
}
