/*
 * Parses the trailer response and, when at least one trailer comes back, hands the list to the
 * detail activity; the return value says whether it did.
 */
package com.lanreza.eletube.premiere;

import com.lanreza.eletube.model.Trailers;
import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.trailer.TrailerApi;

final class TrailerLoadCallback implements ContentValidator {
	final PremiereDetailActivity activity;

	TrailerLoadCallback(PremiereDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean validate(String response) {
		Trailers list = null;

		try {
			if (response != null) {
				list = TrailerApi.parseTrailers(response);
				// A null result, null list or empty list all count as a failed load and show
				// nothing.
				if (list == null || list.getListTrailer() == null || list.getListTrailer().isEmpty()) return false;

				PremiereDetailActivity.showTrailers(activity, list.getListTrailer());

				return true;
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		return false;
	}
}
