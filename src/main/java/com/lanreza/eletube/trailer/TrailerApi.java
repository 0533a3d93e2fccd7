/*
 * Parses the trailer list response into a Trailers object and sends trailer actions through
 * ApiRequest. The list payload is an encoded "data" string, decoded with XEncode before it is read
 * as a JSON array.
 */
package com.lanreza.eletube.trailer;

import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.model.Trailers;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.net.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrailerApi {

    /**
     * Returns null for a null or empty response or when "status" is not "1"; malformed JSON in the
     * outer object or the decoded data throws JSONException to the caller.
     */
    public static Trailers parseTrailers(final String response) throws JSONException {
        Trailers res = new Trailers();
        if (response != null && !response.equals("")) {
            JSONObject json = new JSONObject(response);
            final String status = json.optString("status");
            if (!"1".equals(status)) return null;
            // total is stored as sent and is independent of the array length, so a page of 10
            // items can carry a total of 40; optInt gives 0 when it is absent.
            final int total = json.optInt("total");
            res.setTotal(total);
            String data = json.optString("data");
            data = XEncode.Decode(data);
            JSONArray array = new JSONArray(data);
            final List<Trailer> trailers = new ArrayList<Trailer>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject trailerJson = array.optJSONObject(i);
                final String id = trailerJson.optString("id");
                final String title = trailerJson.optString("title");
                final String movieId = trailerJson.optString("movie_id");
                final String movieTitle = trailerJson.optString("movie_title");
                final String duration = trailerJson.optString("duration");
                final String poster = trailerJson.optString("poster");
                final String smallPoster = trailerJson.optString("small_poster");
                final String genre = trailerJson.optString("genre");
                final String viewCount = trailerJson.optString("view_count");
                final String like = trailerJson.optString("like");
                final String dislike = trailerJson.optString("dislike");
                final String releaseDate = trailerJson.optString("release_date");
                final String trailerStatus = trailerJson.optString("status");
                // Arguments follow the constructor's order, not the read order: view count, like
                // and dislike come before status, genre and release date.
                trailers.add(new Trailer(id, title, movieId, movieTitle, duration, poster, smallPoster, viewCount, like, dislike, trailerStatus, genre, releaseDate));
            }
            res.setListTrailer(trailers);
        } else {
            res = null;
        }
        return res;
    }

    public static void postTrailerAction(final String url, final String id) {
        final ApiRequest request = new ApiRequest();
        // Each call builds a new request whose only parameter is the trailer id, with
        // TrailerActionCallback receiving the response.
        request.configure(url, 0, new TrailerActionCallback());
        request.params.add("id", id);
        request.execute();
    }
}
