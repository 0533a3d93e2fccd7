/*
 * Opens the poster viewer at the tapped poster, passing the whole poster list and the index read
 * from the clicked view's tag, then logs the event.
 */
package com.lanreza.eletube.premiere;

import android.content.Intent;
import android.view.View;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.PremierePosters;

import java.util.List;

final class PosterClickListener implements View.OnClickListener {
	final PremiereDetailActivity activity;
	final List posters;

	PosterClickListener(PremiereDetailActivity activity, List posters) {
		this.activity = activity;
		this.posters = posters;
	}

	@Override
	public final void onClick(View view) {
		// The clicked view's tag must hold an Integer index into posters; a null tag fails at this
		// unboxing.
		int pos = (Integer)view.getTag();

		Intent intent = new Intent(activity, PremierePosterActivity.class);
		PremierePosters premierePosters = new PremierePosters();
		premierePosters.listPoster = posters;
		intent.putExtra("premierePosters", premierePosters);
		intent.putExtra("position", pos);

		activity.startActivity(intent);

		Analytics.getInstance().log("premiere_poster");
	}
}
