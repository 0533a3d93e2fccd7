/*
 * Shows a list of Video objects as rows with a thumbnail, title, view count and duration. getCount
 * caps the visible rows at limit, 3 by default, until showAll() is called. getView reuses row
 * views through a VideoViewHolder kept as the row's tag. Universal Image Loader loads each
 * thumbnail, given a default video drawable through ImageOptions.
 */
package com.lanreza.eletube.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.model.Video;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.utils.NumberFormatter;
import com.lanreza.eletube.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class VideoListAdapter extends BaseAdapter
{
  private LayoutInflater inflater;
  /**
   * A raw List whose elements are cast to Video in getView. It is stored as passed in, so later
   * changes to it show up in the next getCount.
   */
  private List videos;
  private boolean showAll = false;
  private int limit = 3;

  public VideoListAdapter(Activity activity, List videos) {
    this.inflater = LayoutInflater.from(activity);
    this.videos = videos;
  }

  public final void showAll() {
    this.showAll = true;
  }

  public final void setLimit(int limit) {
    this.limit = limit;
  }

  // Only the first "limit" items are shown until showAll() is called.
  public final int getCount() {
    // The cap applies only when there are more videos than limit. For example, 5 videos with limit
    // 3 give 3 rows, or 5 after showAll(); 2 videos give 2 rows either way.
    if (this.videos.size() > this.limit) {
      return this.showAll ? this.videos.size() : this.limit;
    }
    return this.videos.size();
  }

  public final Object getItem(int position)
  {
    // getItem ignores the limit and can read any index of the full list.
    return this.videos.get(position);
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    VideoViewHolder holder;
    // A row is inflated and its holder filled only when there is no view to recycle; a recycled
    // view already carries its holder as its tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.video_link_list_item, null);
      holder = new VideoViewHolder();
      // The tag is set before the fields are looked up; the holder is the same object, so the
      // later assignments still reach it.
      convertView.setTag(holder);
      holder.thumbnail = ((ImageView) convertView.findViewById(R.id.item_image));
      holder.durationView = ((TextView) convertView.findViewById(R.id.item_time));

      holder.titleView = ((TextView) convertView.findViewById(R.id.item_name));
      holder.descriptionView = ((TextView) convertView.findViewById(R.id.item_des));
    }
    else {
      holder = (VideoViewHolder) convertView.getTag();
    }

    Video video = (Video) this.videos.get(position);
    holder.titleView.setText(video.getTitle());
    holder.descriptionView.setText(new StringBuilder()
      .append(NumberFormatter.formatCount(video.getView_count())).append(" views").toString());
    holder.durationView.setText(StringUtils.formatDuration(video.getDuration()));

    ImageLoader.getInstance().displayImage(video.getPicture_default(), holder.thumbnail, ImageOptions.forDrawable(R.drawable.image_default_video));
    return convertView;
  }
}
