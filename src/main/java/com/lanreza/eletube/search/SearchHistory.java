/*
 * Keeps up to ten recent search keywords in a static list backed by a Java-serialized file named
 * searchhistory.db. loadHistory reads the file once and then returns the cache. addHistory moves a
 * keyword to the front and writes the list out. saveHistory replaces the cache and either writes
 * the file or deletes it. loadHistory and addHistory return the cache object itself, so callers
 * that keep it share the same list. The class also parses the video search API response used by
 * the YouTube tab.
 */
package com.lanreza.eletube.search;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.model.YVideo;
import com.lanreza.eletube.model.YVideos;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchHistory {
	/**
	 * Stays null until the first successful load or a save; once set, loadHistory never reads the
	 * file again.
	 */
	private static List historyCache = null;
	
	public static List loadHistory() {	
		List history = null;
		// Any failure, such as a missing file or an object that cannot be read, leaves the result
		// null.
		try {
			if (historyCache != null)
				return historyCache;
			
			FileInputStream input = AppConfig.openInput("searchhistory.db");
			ObjectInputStream inputStream = new ObjectInputStream(input);
			historyCache = (List) inputStream.readObject();
			inputStream.close();
			history = historyCache;
		} catch (Exception e) {
		}

		return history;
	}

	public static List addHistory(String keywords) {
		
		if(historyCache == null){
			historyCache = loadHistory();
		}
		if(historyCache == null){
			historyCache = new ArrayList();
		}
		
		if (keywords != null && keywords.length() > 0) {
			
			// remove duplications
			for(int i= 0; i< historyCache.size(); i++){
				// Matching ignores case, so searching "Cats" after "cats" drops the old entry and
				// keeps the new spelling at the front.
				if(((String)historyCache.get(i)).equalsIgnoreCase(keywords)){
					historyCache.remove(i);
					break;
				}
			}
			
			// keep no more than 10 items
			if(historyCache.size() > 9){
				// With ten entries and no duplicate, the last entry is dropped before the insert,
				// so the size stays at ten. A duplicate removed above has already made room.
				historyCache.remove(historyCache.size() -1);
			}
			
			historyCache.add(0, keywords);
			saveHistory(historyCache); // persist the history
		}

		return historyCache;
	}

	public static void saveHistory(List history) {
		historyCache = history;
		// An empty list deletes the file instead of writing it, so a later fresh load returns
		// null.
		if (history == null || historyCache.size() == 0) {
			AppConfig.deleteFile("searchhistory.db");
			return;
		} else
			try {
				FileOutputStream output = AppConfig.openOutput("searchhistory.db");
				ObjectOutputStream outputStream = new ObjectOutputStream(
						output);
				outputStream.writeObject(historyCache);
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	
	// parse the search video results from api, which is used by Youtube search fragment.
	public static YVideos parseVideos(String content) throws JSONException {
		
		if (content == null || content.equals("")) {
			return null;
		}
		
		JSONObject json = new JSONObject(content);
		YVideos result = null;

		// Any status other than "1" returns null, and missing row fields become empty strings
		// through optString.
		if ("1".equals(json.optString("status"))) {
			JSONObject obj =  json.optJSONObject("data");
			result = new YVideos();
			result.setTotal(obj.optInt("total"));
			result.setNext_token(obj.optString("next_token"));

			// Without a rows array the result keeps its total and token but no list, which
			// VideoSearchCallback treats as no results.
			JSONArray jsonArray =  obj.optJSONArray("rows");
			if (jsonArray != null) {
				List<YVideo> videos = new ArrayList<YVideo>();
				YVideo video;
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject item = jsonArray.optJSONObject(i);
					String  id =  item.optString("id");
					String  url =  item.optString("url");
					String  publishedAt =  item.optString("publishedAt");
					String  title =  item.optString("title");
					String  image =  item.optString("image");
					String  viewCount =  item.optString("viewCount");
					String  duration =  item.optString("duration");
					String  iscc =  item.optString("iscc");
					video = new YVideo(id, url, publishedAt, title, image, viewCount, duration, iscc);
					videos.add(video);
				}
				result.setListYVideo(videos);
			}
		}
		return result;
	}
	
}
