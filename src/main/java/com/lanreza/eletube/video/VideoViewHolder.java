package com.lanreza.eletube.video;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one row's views; VideoListAdapter fills the fields.
 */
final class VideoViewHolder
{
  ImageView thumbnail;
  TextView durationView;
  TextView descriptionView;
  TextView titleView;

  VideoViewHolder()
  {
  }
}
