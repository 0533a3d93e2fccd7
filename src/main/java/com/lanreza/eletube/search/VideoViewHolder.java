package com.lanreza.eletube.search;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Groups the thumbnail, title, duration and view-count views of one video row.
 */
final class VideoViewHolder {
	 ImageView thumbnail;
	 TextView  title;
	 TextView  durationText;
	 TextView  viewCountText;
}
