/*
 * Parses a poster response with PremierePosterParser and hands a non-empty list to
 * TrailerDetailActivity.showPosters.
 */
package com.lanreza.eletube.trailer;

import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.premiere.PremierePosterParser;

import java.util.List;

final class PosterListCallback implements ContentValidator {

    final TrailerDetailActivity activity;

    PosterListCallback(final TrailerDetailActivity context) {
        super();
        this.activity = context;
    }

    @Override
    public final boolean validate(final String response) {
        // Returns true only when posters were shown; a null response, a null or empty list, or any
        // parse exception gives false.
        if (response != null) {
            try {
                final List res = PremierePosterParser.parsePosters(response);
                if (res != null && !res.isEmpty()) {
                    TrailerDetailActivity.showPosters(activity, res);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
