/*
 * Shows one trailer with a YouTube player, vote counts and its premiere details. startDetail opens
 * this screen when the YouTube API service is available, and a web view otherwise. onCreate sizes
 * the player and sends the detail request with a TrailerInfoCallback built on this activity. The
 * static showTrailerInfo, showPosters and showTrailers take the activity and fill the vote row,
 * the premiere sections, the poster strip and the related trailers grid; showTrailerInfo also
 * requests posters and related trailers when the premiere has an id. onResume initializes the
 * player, onInitializationSuccess cues the trailer, and onClick handles the toolbar, the votes and
 * the description toggle.
 */
package com.lanreza.eletube.trailer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.share.ContentType;
import com.lanreza.eletube.share.ShareHelper;
import com.lanreza.eletube.share.YoutubeVoteStore;
import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.common.BaseYoutubeActivity;
import com.lanreza.eletube.model.Premiere;
import com.lanreza.eletube.model.PremierePoster;
import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.model.TrailerInfo;
import com.lanreza.eletube.more.YoutubeWebviewActivity;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.search.SearchActivity;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.utils.NumberFormatter;
import com.lanreza.eletube.widgets.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TrailerDetailActivity extends BaseYoutubeActivity implements
		View.OnClickListener, OnInitializedListener {
	/**
	 * Set by showTrailerInfo from a non-null response and kept for later reads; null until then.
	 */
	TrailerInfo trailerInfo;
	/**
	 * Null until showTrailerInfo finds trailer info in the response; share and vote clicks do
	 * nothing while it is null.
	 */
	Trailer trailer;
	View loadingView;

	private ImageButton backButton;
	private ImageButton shareButton;
	private ImageButton searchButton;
	private ImageButton homeButton;

	TextView viewsText;
	TextView likeText;
	TextView dislikeText;

	ImageView smallPosterView;

	RatingBar ratingBar;
	TextView titleText;
	TextView premiereNameText;
	TextView rateText;
	TextView languageText;
	TextView releaseDateText;
	TextView genreText;
	TextView starringText;
	TextView directorText;
	TextView descText;
	private LinearLayout descLayout;
	ImageView descArrow;

	/**
	 * Video id from the trailer_id extra, used both as the id of the detail request and as the
	 * video the player cues.
	 */
	private String trailerId;
	private YouTubePlayerView youtubeView;

	/**
	 * Checks the YouTube API service on the application context: on SUCCESS it opens this activity
	 * with a trailer_id extra, otherwise YoutubeWebviewActivity with youtube_video_id, and logs
	 * which of the two layouts was used.
	 */
	public static void startDetail(Context context, String trailerId) {
		if (YouTubeApiServiceUtil
				.isYouTubeApiServiceAvailable(BaseApplication.getAppContext())
				.equals(YouTubeInitializationResult.SUCCESS)) {
			Intent intent = new Intent(context, TrailerDetailActivity.class);
			intent.putExtra("trailer_id", trailerId);
			context.startActivity(intent);
			
			Analytics.getInstance().log("trailer_detail", "type", "layout");
		} else {
			Intent intent = new Intent(context,
					YoutubeWebviewActivity.class);
			intent.putExtra("youtube_video_id", trailerId);
			context.startActivity(intent);
			
			Analytics.getInstance().log("trailer_detail", "type", "webview");
		}
	}

	/**
	 * A null info changes nothing. The vote row is shown only when trailer info is present, and
	 * the info and description sections only when premiere info is present. Each vote whose stored
	 * flag is set is drawn as done and disabled with no click listener, so only an uncast vote
	 * reaches onClick.
	 */
	static void showTrailerInfo(TrailerDetailActivity activity, TrailerInfo info) {
		if (info != null) {
			activity.trailerInfo = info;
			Trailer trailer = activity.trailerInfo.getTrailer_info();
			if (trailer != null) {
				activity.trailer = trailer;
				activity.findViewById(R.id.include_video_action).setVisibility(View.VISIBLE);
				activity.titleText.setText(trailer.getTitle());
				activity.viewsText.setText(NumberFormatter.formatCount(trailer.getView_count()) + " Views");
				// Empty text reads as 0; e.g. a server count of "41" with a stored like shows 42,
				// and without one shows 41.
				int likeNum = Integer.valueOf(TextUtils.isEmpty(trailer.getLike()) ? "0" : trailer.getLike());
				if (YoutubeVoteStore.isLiked(trailer.getId())) {
					// the user's own vote is not yet part of the server count
					likeNum++;
					Drawable topDrawable = activity.getResources().getDrawable(R.drawable.video_liked);
					// setCompoundDrawables draws nothing for a drawable without bounds, so each
					// one is sized to its minimum width and height first.
					topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
					activity.likeText.setCompoundDrawables(topDrawable, null, null, null);
					activity.likeText.setEnabled(false);
				} else {
					Drawable topDrawable = activity.getResources().getDrawable(R.drawable.video_like);
					topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
					activity.likeText.setCompoundDrawables(topDrawable, null, null, null);
					activity.likeText.setEnabled(true);
					activity.likeText.setOnClickListener(activity);
				}
				activity.likeText.setText(NumberFormatter.formatShortCount(likeNum));
				int dislikeNum = Integer.valueOf(TextUtils.isEmpty(trailer.getDislike()) ? "0"
						: trailer.getDislike());
				if (YoutubeVoteStore.isDisliked(trailer.getId())) {
					dislikeNum++;
					Drawable topDrawable = activity.getResources().getDrawable(R.drawable.video_unliked);
					topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
					activity.dislikeText.setCompoundDrawables(topDrawable, null, null, null);
					activity.dislikeText.setEnabled(false);
				} else {
					Drawable topDrawable = activity.getResources().getDrawable(R.drawable.video_unlike);
					topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
					activity.dislikeText.setCompoundDrawables(topDrawable, null, null, null);
					activity.dislikeText.setEnabled(true);
					activity.dislikeText.setOnClickListener(activity);
				}
				activity.dislikeText.setText(NumberFormatter.formatShortCount(dislikeNum));
			}
			Premiere premiere = activity.trailerInfo.getPremiere_info();
			if (premiere != null) {
				activity.findViewById(R.id.include_info).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.include_desc).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(premiere.getSmall_poster(),
						activity.smallPosterView,
						ImageOptions.withPlaceholder(R.drawable.image_default_movie));
				activity.premiereNameText.setText(premiere.getTitle());
				activity.ratingBar.setRating(premiere.getRate());
				activity.rateText.setText(String.valueOf(premiere.getRate()));
				activity.languageText.setText(premiere.getLanguage());
				activity.releaseDateText.setText(premiere.getRelease_date());
				activity.genreText.setText(premiere.getGenre());
				activity.starringText.setText(premiere.getActor());
				activity.directorText.setText(premiere.getDirector());
				activity.descText.setText(premiere.getDesc());
				// Descriptions under 50 characters lose the arrow, e.g. a 30-character text;
				// descLayout still toggles line counts on click.
				if (premiere.getDesc().length() < 50) {
					activity.descArrow.setVisibility(View.GONE);
				}
				// Posters and related trailers are requested only for a non-null, non-empty
				// premiere id; the two requests run independently, and each callback is given this
				// activity.
				if (premiere.getId() != null && !premiere.getId().equals("")) {
					ApiRequest posterRequest = new ApiRequest();
					posterRequest.configure("url_premiere_poster_list", 24, new PosterListCallback(activity));
					posterRequest.params.add("id", premiere.getId());
					posterRequest.execute();

					ApiRequest trailerRequest = new ApiRequest();
					trailerRequest.configure("url_premiere_trailer_list", 24, new TrailerListCallback(activity));
					trailerRequest.params.add("id", premiere.getId());
					trailerRequest.execute();
				}
			}
		}
	}

	/**
	 * Appends one 85 by 120 dp image per poster to llyt_poster, each tagged with its index in list
	 * and given a PosterClickListener over the whole list. An empty list still shows the poster
	 * section, with no images.
	 */
	static void showPosters(TrailerDetailActivity activity, List list) {
		activity.findViewById(R.id.include_poster).setVisibility(View.VISIBLE);
		LinearLayout posterLayout = (LinearLayout) activity.findViewById(R.id.llyt_poster);
		for (int i = 0; i < list.size(); i++) {
			String smallPoster = ((PremierePoster) list.get(i)).getSmall_poster();
			ImageView posterView = new ImageView(activity);
			posterView.setTag(Integer.valueOf(i));
			posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(85.0F, activity),
					AppUtils.dpToPx(120.0F, activity));
			// This margin is in pixels, while width and height go through dpToPx.
			lp.rightMargin = 8;
			posterView.setLayoutParams(lp);
			ImageLoader.getInstance().displayImage(smallPoster, posterView,
					ImageOptions.withPlaceholder(R.drawable.image_default_movie));
			posterView.setOnClickListener(new PosterClickListener(activity, list));
			posterLayout.addView(posterView);
		}
	}

	/**
	 * The related trailers grid is shown only for a non-null, non-empty list; its adapter and item
	 * listener both read the same list.
	 */
	static void showTrailers(TrailerDetailActivity activity, List list) {
		if (list != null && !list.isEmpty()) {
			activity.findViewById(R.id.include_trailer).setVisibility(View.VISIBLE);
			NoScrollGridView gridView = (NoScrollGridView) activity.findViewById(R.id.gvItem);
			gridView.setAdapter(new TrailerGridAdapter(activity, list));
			gridView.setOnItemClickListener(new TrailerItemClickListener(activity, list));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only request code 1 initializes the player view again; resultCode is not checked.
		if (requestCode == 1) {
			YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
			youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
		}

	}

	/**
	 * One handler for the toolbar buttons, both vote counts and the description row, told apart by
	 * reference. A trailer takes one vote: like is refused while a dislike is stored and dislike
	 * while a like is stored, and a counted vote disables its text so it can't be counted twice on
	 * this screen.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == homeButton) {
			Intent intent = new Intent(TrailerDetailActivity.this,
					MainActivity.class);
			// CLEAR_TOP goes back to an existing MainActivity in the task and finishes the
			// activities above it, instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == shareButton) {
			if (trailer != null) {
				new ShareHelper(this, ContentType.trailer.toString(), trailer.getId(),
						trailer.getTitle()).shareWithReferrer("trailer_detail");
			}
		} else if (v == searchButton) {
			startActivity(new Intent(this, SearchActivity.class));
		} else if (v == likeText) {
			if (trailer != null && !YoutubeVoteStore.isDisliked(trailer.getId())) {
				Toast.makeText(this, "Like +1", Toast.LENGTH_SHORT).show();
				// trailer.getLike() is not updated. The stored like makes showTrailerInfo add the
				// same one on the next load. An empty count reads as 0, as in showTrailerInfo.
				int likeNum = Integer.valueOf(TextUtils.isEmpty(trailer.getLike()) ? "0" : trailer.getLike());
				int newLikeNum = likeNum + 1;
				likeText.setText(NumberFormatter.formatShortCount(newLikeNum));
				Drawable topDrawable= getResources().getDrawable(R.drawable.video_liked);
				topDrawable.setBounds( 0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight() );
				likeText.setCompoundDrawables(topDrawable,null,null,null);
				likeText.setEnabled(false);
				
				YoutubeVoteStore.addLike(trailer.getId());
				TrailerApi.postTrailerAction("url_trailer_like", trailer.getId());
				
				Analytics.getInstance().log("trailer_action", "action", "like",
						"id", trailer.getId());
			}
		} else if (v == dislikeText) {
			// Mirrors the like branch: the shown count is the server dislike count plus one, e.g.
			// "7" shows 8, and the vote is stored and posted with url_trailer_dislike.
			if (trailer != null
					&& !YoutubeVoteStore.isLiked(trailer.getId())) {
				Toast.makeText(this, "Dislike +1", Toast.LENGTH_SHORT).show();
				int dislikeNum = Integer.valueOf(TextUtils.isEmpty(trailer.getDislike()) ? "0" : trailer.getDislike());
				int newDislikeNum = dislikeNum + 1;
				dislikeText.setText(NumberFormatter.formatShortCount(newDislikeNum));
				Drawable topDrawable= getResources().getDrawable( R.drawable.video_unliked );
		    	topDrawable.setBounds( 0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight() );
		    	dislikeText.setCompoundDrawables(topDrawable,null,null,null);
		    	dislikeText.setEnabled(false);
		    	
		    	YoutubeVoteStore.addDislike(trailer.getId());
				TrailerApi.postTrailerAction("url_trailer_dislike", trailer.getId());
				
				Analytics.getInstance().log("trailer_action", "action",
						"dislike", "id", trailer.getId());
			}
		} else if (v == descLayout) {
			// The tag holds the expanded state. Null, as on the first click, counts as collapsed,
			// so the first click shows every line and the next one shrinks back to 2.
			Boolean expand = (Boolean) descText.getTag();
			if (expand != null && expand) {
				descText.setMaxLines(2);
				descText.setTag(false);
				descArrow.setImageResource(R.drawable.ic_arrow_down);
			} else {
				descText.setMaxLines(Integer.MAX_VALUE);
				descText.setTag(true);
				descArrow.setImageResource(R.drawable.ic_arrow_up);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trailer_detail_activity);

		trailerId = getIntent().getStringExtra("trailer_id");

		loadingView = findViewById(R.id.pb_loading);

		backButton = (ImageButton) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		homeButton = (ImageButton) findViewById(R.id.btn_home);
		homeButton.setOnClickListener(this);

		viewsText = (TextView) findViewById(R.id.tv_views);
		likeText = (TextView) findViewById(R.id.tv_like_num);
		dislikeText = (TextView) findViewById(R.id.tv_dislike_num);

		smallPosterView = (ImageView) findViewById(R.id.iv_pd_small);
		titleText = (TextView) findViewById(R.id.tv_title);
		premiereNameText = (TextView) findViewById(R.id.tv_pd_name);
		ratingBar = (RatingBar) findViewById(R.id.rb_pd_rate);
		rateText = (TextView) findViewById(R.id.tv_pd_rate);
		languageText = (TextView) findViewById(R.id.tv_pd_language);
		releaseDateText = (TextView) findViewById(R.id.tv_pd_relase);
		genreText = (TextView) findViewById(R.id.tv_pd_genre);
		starringText = (TextView) findViewById(R.id.tv_pd_starring);
		directorText = (TextView) findViewById(R.id.tv_pd_director);
		descText = (TextView) findViewById(R.id.tv_pd_desc);
		descLayout = (LinearLayout) findViewById(R.id.llyt_pd_desc);
		descLayout.setOnClickListener(this);
		descArrow = (ImageView) findViewById(R.id.iv_pd_desc);

		youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int realWidth = displayMetrics.widthPixels;
		// The player's height is its width divided by 1.8; e.g. a 1080 px wide screen gives 600
		// px.
		int realHeight = (int) (realWidth / 1.8);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(realWidth, realHeight);
		youtubeView.setLayoutParams(lp);
		
		ApiRequest request = new ApiRequest();
		// The callback is built on this activity so it can fill the screen; the loading view is
		// shown just before execute so that it covers the request.
		request.configure("url_trailer_detail", 12, new TrailerInfoCallback(this));
		request.params.add("id", trailerId);

		loadingView.setVisibility(View.VISIBLE);
		request.execute();
	}

	@Override
	public void onDestroy() {
		// The player is released before super.onDestroy; an exception from release is printed and
		// does not stop the activity from being destroyed.
		try {
			if (youtubePlayer != null) {
				youtubePlayer.release();
				youtubePlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Set true by a first initialization and false by onPause; onResume cues the trailer again
	 * whenever a player exists and this is false.
	 */
	private boolean playerReady = false;
	/**
	 * Set only in onInitializationSuccess and cleared in onDestroy; while it is null, each
	 * onResume initializes the view again.
	 */
	private YouTubePlayer youtubePlayer;
	
	@Override
	public void onInitializationFailure(Provider provider,
			YouTubeInitializationResult result) {
		// A failure is only logged; youtubePlayer stays null, so the next onResume tries to
		// initialize again.
		Analytics.getInstance().log("trailer_yplayer", "init", "fail");
	}

	@Override
	public void onInitializationSuccess(Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		// A restored player is neither stored nor cued here, so youtubePlayer stays null and the
		// next onResume initializes the view again. A null trailerId also returns early.
		if (!wasRestored) {
			if (trailerId == null || player == null)
				return;

			Analytics.getInstance().log("trailer_yplayer", "init", "succ");
			
			playerReady = true;
			youtubePlayer = player;
			youtubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

			try {
				// cueVideo loads the video's thumbnail without starting playback, so the trailer
				// waits for the user to press play.
				youtubePlayer.cueVideo(trailerId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		playerReady = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onCreate never initializes the player itself; the first onResume does it.
		if (youtubePlayer == null) {
			youtubeView.initialize("YOUR_YOUTUBE_API_KEY",
					TrailerDetailActivity.this);
			Analytics.getInstance().log("trailer_yplayer");
		} else {
			if (!playerReady && trailerId != null) {
				try {
					youtubePlayer.cueVideo(trailerId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
