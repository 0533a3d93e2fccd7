/*
 * Handles taps on the related-videos list of a VideoDetailActivity. It takes the Video at the
 * tapped position from the activity's relatedAdapter, loads it through
 * VideoDetailActivity.loadVideo, and logs a "video_link" analytics event.
 */
package com.lanreza.eletube.video;

import android.view.View;
import android.widget.AdapterView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.model.Video;

final class VideoItemClickListener
  implements AdapterView.OnItemClickListener
{
  final VideoDetailActivity activity;

  VideoItemClickListener(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    try
    {
      Video video = (Video) activity.relatedAdapter.getItem(position);
      if (video != null) {
        VideoDetailActivity.loadVideo(activity, video);
        // The logged id is read from activity.video after loadVideo has run, not from the tapped
        // item, so it is whatever loadVideo left in that field.
        Analytics.getInstance().log("video_link", "id", activity.video.getId());
        return;
      }
    } catch (Exception e) {
      // Errors are printed and the tap is otherwise ignored.
      e.printStackTrace();
    }
  }
}
