/*
 * Parses the premiere summary response and fills the home fragment's card with it. The envelope
 * needs status "1"; its "data" field is XEncode-decoded and parsed as a second JSON object holding
 * the summary fields. On success it stores the Premiere on the fragment before showing the content
 * layout, then sets the poster, countdown, texts, rating and badge. Returns true only when every
 * step completes; any exception is printed and yields false.
 */
package com.lanreza.eletube.premiere;

import android.view.View;

import com.lanreza.eletube.R;
import com.lanreza.eletube.model.Premiere;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

final class PremiereLoadCallback implements ContentValidator {
	final PremiereFragment fragment;

	PremiereLoadCallback(PremiereFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean validate(String response) {
		Premiere premiere = null;

		// Hidden before parsing, so the spinner goes away on every outcome.
		fragment.progressBar.setVisibility(View.GONE);

		try {
			if (response != null) {
				JSONObject object = new JSONObject(response);
				if (!"1".equals(object.optString("status"))) return false;
				String json = object.optString("data");
				json = XEncode.Decode(json);

				object = new JSONObject(json);

				String id = object.optString("id");
				String title = object.optString("title");
				String poster = object.optString("poster");
				String release_date = object.optString("release_date");
				String view_num = object.optString("view_num");
				float rate = (float) object.optDouble("rate");
				int day_left = object.optInt("day_left");
				String status = object.optString("status");
				premiere = new Premiere(id, title, poster, release_date,
							view_num, rate, day_left, status);
			}

			if (premiere == null)
				return false;

			fragment.premiere = premiere;

			fragment.contentLayout.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(fragment.premiere.getPoster(), fragment.posterImage, ImageOptions.withPlaceholder(R.drawable.image_default_hd));

			int day_left = fragment.premiere.getDay_left();
			// Zero or negative days, including a missing "day_left" read as 0, hide the countdown;
			// a value of 3 shows "3".
			if (day_left <= 0) {
				fragment.dayLeftLayout.setVisibility(View.GONE);
			} else {
				fragment.daysLeftText.setText(String.valueOf(day_left));
				fragment.dayLeftLayout.setVisibility(View.VISIBLE);
			}
			fragment.titleText.setText(fragment.premiere.getTitle());
			fragment.releaseDateText.setText(fragment.premiere.getRelease_date());
			fragment.viewsText.setText(fragment.premiere.getView_num());
			fragment.rateText.setText(String.valueOf(fragment.premiere.getRate()));
			fragment.ratingBar.setRating(fragment.premiere.getRate());
			String status=fragment.premiere.getStatus();

			fragment.tipImage.setVisibility(View.VISIBLE);
			// This is the inner object's status, not the envelope's: "1" picks the new badge, "2"
			// the hot badge, and anything else, such as "" when absent, hides it.
			if (status != null && status.equals("1")) {
				fragment.tipImage.setImageResource(R.drawable.ic_tip_new);
			} else if (status != null && status.equals("2")) {
				fragment.tipImage.setImageResource(R.drawable.ic_tip_hot);
			} else {
				fragment.tipImage.setVisibility(View.GONE);
			}

			return true;
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		return false;
	}
}
