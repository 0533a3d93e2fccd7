/*
 * Parses a trailer list response with TrailerApi.parseTrailers and shows the trailers on the
 * detail screen when there are any.
 */
package com.lanreza.eletube.trailer;

import com.lanreza.eletube.model.Trailers;
import com.lanreza.eletube.net.ContentValidator;

final class TrailerListCallback implements ContentValidator {

    final TrailerDetailActivity activity;

    TrailerListCallback(final TrailerDetailActivity context) {
        super();
        this.activity = context;
    }

    @Override
    public final boolean validate(final String response) {
        // Returns true only when a non-empty list was shown; null input, null or empty results and
        // parse exceptions all give false.
        if (response != null) {
            try {
                final Trailers res = TrailerApi.parseTrailers(response);
                if (res != null && res.getListTrailer() != null && !res.getListTrailer().isEmpty()) {
                    TrailerDetailActivity.showTrailers(activity, res.getListTrailer());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
