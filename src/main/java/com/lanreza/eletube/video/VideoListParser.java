/*
 * Turns list responses into Video objects and sends video actions. parseVideoList expects the same
 * envelope as the detail response: a status of "1" and a data string that XEncode.Decode turns
 * into a JSON array. It builds one Video per array element, in array order. sendVideoAction sends
 * a request with a videoid parameter to the given URL and hands the reply to
 * VideoActionResponseHandler.
 */
package com.lanreza.eletube.video;

import com.lanreza.eletube.model.Video;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.net.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoListParser
{
  public static List parseVideoList(String response)
    throws JSONException
  {
    List videos = null;
    // Null is returned, not an empty list, for a null or empty response or a status other than
    // "1", so callers must check for null.
    if ((response == null) || (response.equals(""))) {
      return null;
    }
    // Unlike the detail handler, this method does not catch anything: invalid JSON or a data
    // string that is not an array throws JSONException to the caller.
    JSONObject jsonResponse = new JSONObject(response);
    String status = jsonResponse.optString("status");
    if (!("1".equals(status)))
      return null;

    String dataWrapper = jsonResponse.optString("data");
    dataWrapper = XEncode.Decode(dataWrapper);
    JSONArray array = new JSONArray(dataWrapper);

    // A decoded array of length 0 yields an empty list, which is distinct from the null returned
    // above.
    videos = new ArrayList();
    int i = 0;
    while (i < array.length()) {
      JSONObject json = array.optJSONObject(i);

      String id = json.optString("id");
      String title = json.optString("title");
      String duration = json.optString("duration");
      String url = json.optString("url");
      String picDefault = json.optString("picture_default");
      String picBig = json.optString("picture_big");
      String genre = json.optString("genre");
      String viewCount = json.optString("view_count");
      String publish = json.optString("publish_time");
      String created = json.optString("create_time");
      String hot = json.optString("hot");
      String like = json.optString("like");
      String dislike = json.optString("dislike");

      Video video = new Video(id, title, duration, url, picDefault, picBig, genre, 
        viewCount, publish, created, hot, like, dislike);
      videos.add(video);
      ++i;
    }
    return videos;
  }

  public static void sendVideoAction(String url, String videoId) {
    ApiRequest request = new ApiRequest();
    // The reply goes only to VideoActionResponseHandler, which prints it, so the caller gets no
    // result back.
    request.configure(url, 0, new VideoActionResponseHandler());
    request.params.add("videoid", videoId);
    request.execute();
  }
}
