/*
 * Opens a new trailer detail screen for the tapped trailer and logs the tap with the trailer's id.
 */
package com.lanreza.eletube.trailer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.Trailer;

import java.util.List;

final class TrailerItemClickListener implements AdapterView.OnItemClickListener {

    final TrailerDetailActivity activity;
    final List trailers;

    TrailerItemClickListener(final TrailerDetailActivity activity, final List trailers) {
        super();
        this.activity = activity;
        this.trailers = trailers;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view,
            final int position, final long id) {
        // The position indexes straight into the list, so it must match the adapter's items; a
        // null entry makes the tap do nothing.
        final Trailer trailer = (Trailer) trailers.get(position);
        if (trailer != null) {
            // The new screen is again a TrailerDetailActivity, identified only by the "trailer_id"
            // extra.
            final Intent intent = new Intent(activity, TrailerDetailActivity.class);
            intent.putExtra("trailer_id", trailer.getId());
            // Start the trailer detail activity
            activity.startActivity(intent);
            Analytics.getInstance().log("trailer_link", "id", trailer.getId());
        }
    }

}
