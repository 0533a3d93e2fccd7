/*
 * Turns a JSON response whose "status" is "1" into home tabs. Its "data" string goes through
 * XEncode.Decode and must yield a JSON array of objects carrying id, name and code. Any other
 * status returns null, and malformed JSON throws JSONException.
 */
package com.lanreza.eletube.share;

import com.lanreza.eletube.model.HomeTab;
import com.lanreza.eletube.model.XEncode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeTabParser {
	public static List<HomeTab> parseHomeTabs(String result) throws JSONException {
		List<HomeTab> homeTabList = new ArrayList<HomeTab>();
		JSONObject object = new JSONObject(result);
		String status = object.optString("status");
		if (!"1".equals(status)) {
			return null;
		}
		String data = object.optString("data");
		data = XEncode.Decode(data);
		JSONArray array = new JSONArray(data);
		for (int index = 0; index < array.length(); index++) {
			JSONObject obj = array.optJSONObject(index);
			String id = obj.optString("id");
			String name = obj.optString("name");
			String code = obj.optString("code");
			HomeTab homeTab = new HomeTab(id, code, name);
			homeTabList.add(homeTab);
		}
		return homeTabList;
	}
}
