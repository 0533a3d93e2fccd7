/*
 * Turns the detail request's response into a Premiere with its downloadable files and binds it to
 * the detail activity. The envelope must have status "1"; its "data" string is decoded with
 * XEncode and parsed again as a JSON object. Missing fields fall back to the org.json opt
 * defaults, so only malformed JSON or a failing decode stops the bind. Returns true only after
 * bindPremiere has run; any exception is printed and yields false.
 */
package com.lanreza.eletube.premiere;

import android.view.View;

import com.lanreza.eletube.model.Premiere;
import com.lanreza.eletube.model.PremiereFile;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.net.ContentValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PremiereDetailLoadCallback implements ContentValidator {
	final PremiereDetailActivity activity;

	PremiereDetailLoadCallback(PremiereDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean validate(String response) {
		Premiere premiere = null;

		// The loading view is hidden before parsing, so it goes away whether the response succeeds
		// or fails.
		activity.loadingView.setVisibility(View.GONE);

		try {
			if (response != null) {
				JSONObject object = new JSONObject(response);
				// Any other status, including a missing one that optString reads as "", rejects
				// the response before decoding.
				if (!"1".equals(object.optString("status"))) return false;
				String json = object.optString("data");
				json = XEncode.Decode(json);

				object = new JSONObject(json);

				String id = object.optString("id");
				String title = object.optString("title");
				String poster = object.optString("poster");
				String release_date = object.optString("release_date");
				String view_num = object.optString("view_num");
				// optDouble gives NaN when "rate" is absent or not numeric, and NaN survives the
				// float cast.
				float rate = (float) object.optDouble("rate");
				int day_left = object.optInt("day_left");
				String status = object.optString("status");

				String middle_poster = object.optString("middle_poster");
				String small_poster = object.optString("small_poster");
				int rate_num = object.optInt("rate_num");
				String language = object.optString("language");
				String genre = object.optString("genre");
				String desc = object.optString("desc");
				String actor = object.optString("actor");
				String director = object.optString("director");
				String duration = object.optString("duration");
				int time = object.optInt("time");

				String shareit = object.optString("shareit");
				String xender = object.optString("xender");
				String bluetooth = object.optString("bluetooth");

				List<PremiereFile> files = new ArrayList<PremiereFile>();

				// A missing "files" array leaves the list empty, never null.
				JSONArray arrayJSON = object.optJSONArray("files");
				if (arrayJSON != null) {
					for (int i = 0; i < arrayJSON.length(); i++) {
						// A non-object array entry gives null here; the exception that follows is
						// caught below and rejects the whole response.
						JSONObject o = arrayJSON.optJSONObject(i);

						String file_title = o.optString("title");
						long filesize = o.optLong("filesize");
						String url = o.optString("url");
						String play_url = o.optString("play_url");
						// An absent "paly_filesize" key gives a play size of 0.
						long play_filesize = o.optLong("paly_filesize");

						PremiereFile premiereFile = new PremiereFile(file_title, filesize, url, play_url, play_filesize);
						files.add(premiereFile);
					}
				}
				premiere = new Premiere(id, title, poster, release_date,
						view_num, rate, day_left, status,
						middle_poster, small_poster, rate_num, language,
						duration, time, genre, desc, actor, director, shareit,
						xender, bluetooth, files);
			}

			// premiere is still null here only when the response itself was null.
			if (premiere == null)
				return false;

			PremiereDetailActivity.bindPremiere(activity, premiere);

			return true;
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		return false;
	}
}
