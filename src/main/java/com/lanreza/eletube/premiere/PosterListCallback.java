/*
 * Parses a poster list response and, when it yields at least one poster, hands the list to the
 * detail activity for display; the return value says whether that happened.
 */
package com.lanreza.eletube.premiere;

import com.lanreza.eletube.net.ContentValidator;

import java.util.List;

final class PosterListCallback implements ContentValidator {
	final PremiereDetailActivity activity;

	PosterListCallback(PremiereDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean validate(String response) {
		List list = null;

		try {
			if (response != null) {
				list = PremierePosterParser.parsePosters(response);
				// A null or empty list means nothing is shown and the response counts as invalid.
				if (list == null || list.isEmpty()) return false;

				PremiereDetailActivity.showPosters(activity, list);

				return true;
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		return false;
	}
}
