/*
 * Opens the trailer detail screen for the tapped row and logs the trailer id; the position indexes
 * trailers directly, so the list must match the adapter's order.
 */
package com.lanreza.eletube.premiere;

import android.view.View;
import android.widget.AdapterView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.trailer.TrailerDetailActivity;

import java.util.List;

final class TrailerItemClickListener implements AdapterView.OnItemClickListener {
	final PremiereDetailActivity activity;
	final List trailers;

	TrailerItemClickListener(PremiereDetailActivity activity, List trailers) {
		this.activity = activity;
		this.trailers = trailers;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Trailer trailer = (Trailer)trailers.get(position);
		// A null entry in the list is ignored rather than opened.
		if (trailer != null) {
			TrailerDetailActivity.startDetail(activity, trailer.getId());
			Analytics.getInstance().log("premiere_trailer", "id", trailer.getId());
		}
	}
}
