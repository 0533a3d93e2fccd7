/*
 * Handles the reply to a rating request: on status "1" it stores this premiere's id and score in
 * the settings and confirms with a toast. The shown rate count goes up by one only when the stored
 * id differs from this premiere, so rating the same premiere again does not add twice. It returns
 * false on every path.
 */
package com.lanreza.eletube.premiere;

import android.widget.Toast;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.utils.NumberFormatter;

import org.json.JSONObject;

final class RateCallback implements ContentValidator {
	final PremiereDetailActivity activity;
	final String premiereId;
	final int score;

	RateCallback(PremiereDetailActivity activity, String premiereId, int score) {
		this.activity = activity;
		this.premiereId = premiereId;
		this.score = score;
	}

	@Override
	public final boolean validate(String response) {
		try {
			// Re-enabled before any check, so even a null or failed reply lets the user rate
			// again.
			activity.rateButton.setEnabled(true);
			if (response == null) return false;
			JSONObject object = new JSONObject(response);
			if (object.optString("status").equals("1")) {
				String id = AppConfig.getSetting("premiere_rate_id");
				if (id == null || id.equals("") || !id.equals(premiereId)) {
					int rate_num = activity.premiere.getRate_num() + 1;
					activity.rateNumText.setText(NumberFormatter.formatCount(rate_num) + " Rate");
				}

				AppConfig.putSetting("premiere_rate_id", premiereId);
				AppConfig.putInt("premiere_rate_score", score);

				Toast.makeText(activity, "Rate success", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		return false;
	}
}
