/*
 * Parses a video detail response into one Video and hands it to the VideoDetailActivity that
 * created this handler. validate first hides the activity's loading bar. It then expects a JSON
 * object with a status of "1" and a data string that XEncode.Decode turns into a JSON array, of
 * which only the first element is read. On success it stores the video and its id on the activity,
 * calls populate() and returns true; every other path returns false.
 */
package com.lanreza.eletube.video;

import android.view.View;

import com.lanreza.eletube.model.Video;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.net.ContentValidator;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoDetailResponseHandler
  implements ContentValidator
{
  final VideoDetailActivity activity;

  VideoDetailResponseHandler(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  public final boolean validate(String response)
  {
    Video video = null;
    // The bar is hidden before any parsing, so it goes away whether the response succeeds, fails
    // or throws.
    activity.loadingBar.setVisibility(View.GONE);
    try {
      // A null or empty response leaves video null, so the method falls through to return false.
      if ((response == null) || (response.equals("")))
      {
        video = null;
      } else {
        JSONObject jsonResponse = new JSONObject(response);
        String status = jsonResponse.optString("status");
        // Any other status, including a missing one that optString turns into "", skips parsing
        // and yields false.
        if ("1".equals(status))
        {
          String dataWrapper = jsonResponse.optString("data");
          dataWrapper = XEncode.Decode(dataWrapper);
          JSONArray array = new JSONArray(dataWrapper);
          // An empty array leaves video null; elements after index 0 are ignored.
          if (array.length() > 0) {
            JSONObject json = array.optJSONObject(0);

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

            video = new Video(id, title, duration, url, picDefault, picBig, genre, 
              viewCount, publish, created, hot, like, dislike);
          } 
        }
      }
      if (video != null) {
        activity.video = video;
        activity.videoId = video.getId();
        activity.populate();
        return true;
      }
    } catch (Exception e) {
      // Malformed JSON and failures in decoding or in populate() are printed and end in false.
      e.printStackTrace();
    }

    return false;
  }
}
