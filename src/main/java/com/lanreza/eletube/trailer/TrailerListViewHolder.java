package com.lanreza.eletube.trailer;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plain holder for the views of one trailer list row. Fields are package-private and set outside
 * this class.
 */
public final class TrailerListViewHolder {
    RelativeLayout container;
    ImageView coverImage;
    ImageView loadingView;
    ImageView playIcon;

    TextView titleText;
    TextView durationText;
    TextView viewCountText;
    TextView dislikeCountText;
    ImageButton likeButton;
    ImageButton dislikeButton;
    ImageButton shareButton;
    TextView likeCountText;
    TextView movieTitleText;
}
