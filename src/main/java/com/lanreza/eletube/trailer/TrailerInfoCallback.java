/*
 * Parses a trailer detail response into a TrailerInfo that holds the trailer and its movie, then
 * passes it to TrailerDetailActivity.showTrailerInfo. The "data" string is decoded with XEncode
 * into an object with "trailer_info" and "movie_info" parts. validate returns true only after the
 * info has been shown.
 */
package com.lanreza.eletube.trailer;

import android.view.View;

import com.lanreza.eletube.model.Premiere;
import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.model.TrailerInfo;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.net.ContentValidator;

import org.json.JSONObject;

final class TrailerInfoCallback implements ContentValidator {

    final TrailerDetailActivity activity;

    TrailerInfoCallback(final TrailerDetailActivity context) {
        super();
        this.activity = context;
    }

    @Override
    public final boolean validate(final String response) {
        // The loading view is hidden before parsing, so it disappears on success and on every
        // failure path alike.
        activity.loadingView.setVisibility(View.GONE);
        try {
            TrailerInfo res = new TrailerInfo();
            // A null or empty response, or a "status" other than "1", leaves res null, so the
            // method returns false.
            if (response != null && !response.equals("")) {
                JSONObject json = new JSONObject(response);
                final String status = json.optString("status");
                if (!"1".equals(status)) {
                    res = null;
                } else {
                    String data = json.optString("data");
                    data = XEncode.Decode(data);
                    final JSONObject infoJson = new JSONObject(data);
                    // If "trailer_info" or "movie_info" is missing, optJSONObject gives null and
                    // the next optString call throws; the catch below turns that, and any JSON
                    // error, into false.
                    final JSONObject trailerJson = infoJson.optJSONObject("trailer_info");
                    final String id = trailerJson.optString("id");
                    final String title = trailerJson.optString("title");
                    final String duration = trailerJson.optString("duration");
                    final String poster = trailerJson.optString("poster");
                    final String viewCount = trailerJson.optString("view_count");
                    final String like = trailerJson.optString("like");
                    final String dislike = trailerJson.optString("dislike");
                    final String trailerStatus = trailerJson.optString("status");
                    // The eight-argument constructor receives the fields in this read order.
                    final Trailer trailer = new Trailer(id, title, duration, poster, viewCount, like, dislike, trailerStatus);
                    res.setTrailer_info(trailer);

                    final JSONObject premiereInfoJson = infoJson.optJSONObject("movie_info");
                    final String premiereId = premiereInfoJson.optString("id");
                    final String premiereTitle = premiereInfoJson.optString("title");
                    final String premiereSmallPoster = premiereInfoJson.optString("small_poster");
                    final String premiereReleaseDate = premiereInfoJson.optString("release_date");
                    final String premiereViewNum = premiereInfoJson.optString("view_num");
                    // optDouble yields NaN when "rate" is absent or not numeric, and the float
                    // cast keeps NaN; optInt below gives 0 for a missing count or day value.
                    final float premiereRate = (float) premiereInfoJson.optDouble("rate");
                    final int premiereRateNum = premiereInfoJson.optInt("rate_num");
                    final int premiereDayLeft = premiereInfoJson.optInt("day_left");
                    final String premiereLanguage = premiereInfoJson.optString("language");
                    final String premiereDuration = premiereInfoJson.optString("duration");
                    final String premiereGenre = premiereInfoJson.optString("genre");
                    final String premiereDes = premiereInfoJson.optString("desc");
                    final String premiereActor = premiereInfoJson.optString("actor");
                    final String premiereDirector = premiereInfoJson.optString("director");
                    final String premiereStatus = premiereInfoJson.optString("status");

                    // Argument order differs from the read order: rate comes before day_left,
                    // status and small_poster, and rate_num follows them.
                    final Premiere premiere = new Premiere(premiereId, premiereTitle, premiereReleaseDate, premiereViewNum, premiereRate, premiereDayLeft, premiereStatus, premiereSmallPoster, premiereRateNum, premiereLanguage, premiereDuration, premiereGenre, premiereDes, premiereActor, premiereDirector);
                    res.setPremiere_info(premiere);
                }
            } else {
                res = null;
            }
            if (res != null) {
                TrailerDetailActivity.showTrailerInfo(activity, res);
                return true;
            }
        } catch (final Exception e) {
            // Exceptions are only printed; the caller sees false.
            e.printStackTrace();
        }
        return false;
    }

}
