package com.lanreza.eletube.trailer;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plain holder for the trailer detail screen's views. Fields are package-private and set outside
 * this class.
 */
public final class TrailerDetailViews {
    RelativeLayout container;
    ImageView coverImage;
    ImageView loadingView;
    ImageView playIcon;

    TextView titleText;
    TextView durationText;
    TextView viewCountText;
    TextView ratingText;
    ImageButton backButton;
    ImageButton shareButton;
    ImageButton favoriteButton;
    TextView descriptionText;
    TextView actorText;
}
