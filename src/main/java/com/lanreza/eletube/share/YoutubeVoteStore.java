/*
 * Remembers up to 30 liked and 30 disliked IDs in the "youtube_like_ids" and "youtube_dislike_ids"
 * settings. Each list is stored as its IDs joined by ";". The lists are loaded lazily and reloaded
 * whenever the cached list is empty. The two lists are independent, so one ID can be in both, and
 * adding an ID twice stores it twice.
 */
package com.lanreza.eletube.share;

import com.lanreza.eletube.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class YoutubeVoteStore {

  private static List likeIds;
  private static List dislikeIds;

  private static void saveIds(String key, List ids) {
    String saved = "";
    if(ids != null && !ids.isEmpty()) {
      for (Iterator iterator = ids.iterator(); iterator.hasNext(); ) {
        String id = (String)iterator.next();
        // For example, ["a","b"] is saved as "a;b;", while a null or empty list is saved as "".
        if(saved.equals(""))
          saved = id + ";";
        else
          saved += (id + ";");
      }

    }
    AppConfig.putSetting(key, saved);
  }

  public static boolean isLiked(String id) {
    if (likeIds == null || likeIds.isEmpty())
      likeIds = loadIds("youtube_like_ids");
    return likeIds != null && !likeIds.isEmpty() && likeIds.contains(id);
  }

  public static boolean isDisliked(String id) {
    if (dislikeIds == null || dislikeIds.isEmpty())
      dislikeIds = loadIds("youtube_dislike_ids");
    return dislikeIds != null && !dislikeIds.isEmpty() && dislikeIds.contains(id);
  }

  public static void addLike(String id) {
    if (likeIds == null || likeIds.isEmpty())
      likeIds = loadIds("youtube_like_ids");
    if (likeIds == null || likeIds.isEmpty())
      likeIds = new ArrayList();
    else
    if(likeIds.size() + 1 > 30)
      likeIds.remove(0);
    likeIds.add(id);
    saveIds("youtube_like_ids", likeIds);
  }

  public static void addDislike(String id) {
    if (dislikeIds == null || dislikeIds.isEmpty())
      dislikeIds = loadIds("youtube_dislike_ids");
    if (dislikeIds == null || dislikeIds.isEmpty())
      dislikeIds = new ArrayList();
    else
    if (dislikeIds.size() + 1 > 30)
      dislikeIds.remove(0);
    dislikeIds.add(id);
    saveIds("youtube_dislike_ids", dislikeIds);
  }

  private static List loadIds(String key) {
    String saved = AppConfig.getSetting(key);
    if (saved != null && !saved.equals("")) {
      // split discards trailing empty strings, so "a;b;" loads as ["a","b"]; the copy into an
      // ArrayList lets callers add and remove entries.
      ArrayList arraylist = new ArrayList(Arrays.asList(saved.split(";")));
      return arraylist;
    }
    else {
      return null;
    }
  }

}
