/*
 * Turns a poster list response into PremierePoster objects. Returns null when the envelope status
 * is not "1"; otherwise the XEncode-decoded "data" must be a JSON array, and each element yields
 * one poster with its id, poster and small poster values, in array order. Malformed JSON throws
 * JSONException to the caller.
 */
package com.lanreza.eletube.premiere;

import com.lanreza.eletube.model.PremierePoster;
import com.lanreza.eletube.model.XEncode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PremierePosterParser {

    public static List parsePosters(String json) throws JSONException {
        List list = null;
        JSONObject obj = new JSONObject(json);
        if (!"1".equals(obj.optString("status"))) {
            return null;
        }
        String data = obj.optString("data");
        data = XEncode.Decode(data);
        JSONArray array = new JSONArray(data);
        list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            String id = o.optString("id");
            String poster = o.optString("poster");
            String small_poster = o.optString("small_poster");
            PremierePoster premierePoster = new PremierePoster(id, poster, small_poster);
            list.add(premierePoster);
        }
        return list;
    }
}
