/*
 * Opens the poster viewer when a poster thumbnail on the trailer detail screen is tapped. It
 * passes the whole poster list and the tapped poster's index, then logs the tap.
 */
package com.lanreza.eletube.trailer;

import android.content.Intent;
import android.view.View;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.PremierePosters;
import com.lanreza.eletube.premiere.PremierePosterActivity;

import java.util.List;

final class PosterClickListener implements View.OnClickListener {

    final TrailerDetailActivity activity;
    final List posters;

    PosterClickListener(final TrailerDetailActivity context, final List list) {
        super();
        this.activity = context;
        this.posters = list;
    }

    @Override
    public final void onClick(final View view) {
        // The tag is cast and unboxed, so every clickable poster view needs an Integer tag; a
        // missing tag throws NullPointerException.
        final int index = (Integer) view.getTag();
        final Intent intent = new Intent(activity, PremierePosterActivity.class);
        final PremierePosters listPosters = new PremierePosters();
        listPosters.listPoster = posters;
        intent.putExtra("premierePosters", listPosters);
        intent.putExtra("position", index);
        activity.startActivity(intent);
        Analytics.getInstance().log("trailer_poster");
    }

}
