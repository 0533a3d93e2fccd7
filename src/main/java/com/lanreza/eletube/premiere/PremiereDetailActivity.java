/*
 * Shows the detail page of one premiere. onCreate sizes the inline player area, wires the buttons
 * to onClick and sends a detail request for the "id" extra of the launching intent, handled by
 * PremiereDetailLoadCallback. bindPremiere fills the views from a loaded Premiere and sends poster
 * and trailer requests, while showPosters and showTrailers fill those two sections. The premiere's
 * first file becomes premiereFile, the selection that inline play, the external player and
 * downloading act on. Inline playback goes through a PlayerVideoView whose callbacks land in the
 * PlaybackControlListener methods here, and it is torn down again on pause and destroy.
 */
package com.lanreza.eletube.premiere;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragmentActivity;
import com.lanreza.eletube.download.DownloadActivity;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;
import com.lanreza.eletube.media.player.PlayerLauncher;
import com.lanreza.eletube.media.player.controller.PlaybackControlListener;
import com.lanreza.eletube.media.player.controller.PlayerVideoView;
import com.lanreza.eletube.media.player.proxy.LocalHttpServer;
import com.lanreza.eletube.media.player.util.ToastUtil;
import com.lanreza.eletube.model.Premiere;
import com.lanreza.eletube.model.PremiereFile;
import com.lanreza.eletube.model.PremierePoster;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.search.SearchActivity;
import com.lanreza.eletube.share.ConfirmListener;
import com.lanreza.eletube.share.ContentType;
import com.lanreza.eletube.share.ShareHelper;
import com.lanreza.eletube.share.ShareTarget;
import com.lanreza.eletube.share.StorageUtils;
import com.lanreza.eletube.share.VitamioHelper;
import com.lanreza.eletube.trailer.TrailerGridAdapter;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.utils.NumberFormatter;
import com.lanreza.eletube.utils.StringUtils;
import com.lanreza.eletube.widgets.NoScrollGridView;
import com.lanreza.eletube.widgets.ObservableScrollView;
import com.lanreza.eletube.widgets.OnScrollChangedListener;
import com.lanreza.eletube.widgets.RatebarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.List;

/**
 * Implements PlaybackControlListener so that the inline player's close, zoom, error, completion,
 * prepared and download events come back here. It also acts as the touch listener used while the
 * player is expanded.
 */
public class PremiereDetailActivity extends BaseFragmentActivity
		implements View.OnClickListener,
		View.OnTouchListener,
		PlaybackControlListener {
	private static final String TAG = PremiereDetailActivity.class.getSimpleName();

	private Resources resources;
	private ImageButton shareButton;
	private ImageButton searchButton;
	private ImageButton downloadButton;
	View loadingView;
	ObservableScrollView scrollView;
	RelativeLayout headerLayout;
	LinearLayout footerLayout;
	private RelativeLayout playerViewContainer;
	/**
	 * Null until bindPremiere receives a non-null premiere, so every handler that reads it checks
	 * for null first.
	 */
	Premiere premiere;
	/**
	 * The currently selected file of the premiere. bindPremiere sets it to the first file, and it
	 * stays null when the premiere has no files, which turns play, watch and download into no-ops.
	 */
	PremiereFile premiereFile;
	ImageView videoImage;
	private FrameLayout videoLayout;
	private ProgressBar videoLoading;
	PlayerVideoView playerController;

	TextView nameText;
	ImageView smallPosterImage;
	RatingBar ratingBar;
	TextView rateText;

	TextView languageText;
	TextView releaseDateText;
	TextView genreText;
	TextView starringText;
	TextView directorText;
	TextView descText;
	ImageView descArrow;

	TextView shareitButton;
	TextView xenderButton;
	private TextView zapyaButton;
	TextView bluetoothButton;

	TextView rateSectionText;
	TextView rateNumText;
	RatingBar rateSectionRatingBar;
	RatebarView rateBarView;
	Button rateButton;
	/**
	 * Height of the video area minus the header height, worked out once in onCreate. It is kept
	 * here but not read again in this class.
	 */
	int scrollOffset;

	TextView qualityText;
	private LinearLayout chooseLayout;
	private LinearLayout watchLayout;
	private LinearLayout downloadLayout;
	private LinearLayout descLayout;
	private ImageView playButton;
	TextView videoTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A translucent window format is set before any content view exists, with the video
		// surface created later in startPlay.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		// The controller is built before setContentView and kept for the whole activity. Lifecycle
		// and back handling null-check it, and startPlay recreates its player on each play.
		playerController = new PlayerVideoView(this);
		playerController.disableAutoPlay();

		setContentView(R.layout.premiere_detail_activity);

		resources = getResources();
		loadingView = findViewById(R.id.loadingProgressBar);

		backButton = (ImageButton) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		shareButton = (ImageButton) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		downloadButton = (ImageButton) findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(this);

		smallPosterImage = (ImageView) findViewById(R.id.iv_pd_small);
		ratingBar = (RatingBar) findViewById(R.id.rb_pd_rate);
		nameText = (TextView) findViewById(R.id.tv_pd_name);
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

		shareitButton = (TextView) findViewById(R.id.btn_share_shareit);
		shareitButton.setOnClickListener(this);
		xenderButton = (TextView) findViewById(R.id.btn_share_xender);
		xenderButton.setOnClickListener(this);
		zapyaButton = (TextView) findViewById(R.id.btn_share_zapya);
		zapyaButton.setOnClickListener(this);
		bluetoothButton = (TextView) findViewById(R.id.btn_share_bluetooth);
		bluetoothButton.setOnClickListener(this);

		rateSectionText = (TextView) findViewById(R.id.tv_pd_rate2);
		rateNumText = (TextView) findViewById(R.id.tv_pd_ratenum);
		rateSectionRatingBar = (RatingBar) findViewById(R.id.rb_pd_rate2);
		rateBarView = (RatebarView) findViewById(R.id.ratingbar_view);
		rateButton = (Button) findViewById(R.id.btn_rate);
		rateButton.setOnClickListener(this);

		chooseLayout = (LinearLayout) findViewById(R.id.btn_pd_choose);
		chooseLayout.setOnClickListener(this);
		watchLayout = (LinearLayout) findViewById(R.id.btn_pd_watch);
		watchLayout.setOnClickListener(this);
		downloadLayout = (LinearLayout) findViewById(R.id.btn_pd_download);
		downloadLayout.setOnClickListener(this);
		qualityText = (TextView) findViewById(R.id.tv_pd_qulity);
		scrollView = (ObservableScrollView) findViewById(R.id.sv_pd);
		headerLayout = (RelativeLayout) findViewById(R.id.rlyt_pd_header);
		footerLayout = (LinearLayout) findViewById(R.id.llyt_pd_footer);

		// The display width drives every player size on this page, so it is read once here for the
		// initial layout.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The video area uses a width-to-height ratio of 1.8. A 1080 px wide screen gives 600 px,
		// the same height restorePlayer gets from 1080 * 5 / 9 with integer math.
		int videoHeight = (int) (metrics.widthPixels / 1.8);
		float headerHeight = resources.getDimension(R.dimen.header_height);
		// For example, a 600 px video area with a 144 px header gives a scrollOffset of 456.
		scrollOffset = (int) (videoHeight - headerHeight);
		// Bottom padding equal to the header height keeps the end of the content clear of the
		// bottom of the scroll view.
		scrollView.setPadding(0, 0, 0, (int) headerHeight);
		// scrollListener is a field initializer, so it already exists here even though it is
		// declared at the end of the class.
		scrollView.setOnScrollListener(scrollListener);

		playerViewContainer = (RelativeLayout) findViewById(R.id.player_video_view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				metrics.widthPixels, videoHeight);
		playerViewContainer.setLayoutParams(params);
		videoImage = (ImageView) findViewById(R.id.video_img);
		playButton = (ImageView) findViewById(R.id.play_btn);
		playButton.setOnClickListener(this);
		videoTimeText = (TextView) findViewById(R.id.video_time);
		videoLayout = (FrameLayout) findViewById(R.id.video_layout);
		// The video frame and its spinner start hidden, and the poster image with the play button
		// stands in until startPlay swaps them.
		videoLayout.setVisibility(View.GONE);
		videoLoading = (ProgressBar) findViewById(R.id.video_loading);
		videoLoading.setVisibility(View.GONE);

		Intent intent = getIntent();
		String id = intent.getStringExtra("id");

		// The loading view is shown before the request goes out. The scroll view itself only
		// becomes visible in bindPremiere.
		loadingView.setVisibility(View.VISIBLE);

		ApiRequest apiRequest = new ApiRequest();
		// The callback gets the activity itself, not a copy of any view state.
		apiRequest.configure("url_premiere_detail", 24, new PremiereDetailLoadCallback(this));
		apiRequest.params.add("id", id);
		apiRequest.execute();
	}

	// Fills the views from the loaded premiere and requests its posters and trailers.
	static void bindPremiere(PremiereDetailActivity activity, Premiere premiere) {
		// Static, so it reaches every view through the activity argument. A null premiere returns
		// at once and leaves the page as it is, loading view included.
		if (premiere == null) {
			return;
		}
		activity.premiere = premiere;
		activity.scrollView.setVisibility(View.VISIBLE);
		// The share section and the footer are shown only when the premiere lists at least one
		// file. In that case the first file becomes the default selection, and its title labels
		// the quality chooser.
		if (activity.premiere.getFiles() != null && !activity.premiere.getFiles().isEmpty()) {
			activity.findViewById(R.id.include_share).setVisibility(View.VISIBLE);
			activity.footerLayout.setVisibility(View.VISIBLE);
			activity.premiereFile = activity.premiere.getFiles().get(0);
			activity.qualityText.setText(activity.premiereFile.getTitle());
		} else {
			activity.findViewById(R.id.include_share).setVisibility(View.GONE);
			activity.footerLayout.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(activity.premiere.getMiddle_poster(), activity.videoImage,
				ImageOptions.getOptions(R.drawable.image_default_banner));
		ImageLoader.getInstance().displayImage(activity.premiere.getSmall_poster(), activity.smallPosterImage,
				ImageOptions.getOptions(R.drawable.image_default_movie));
		// The label joins duration and view count, for example a duration of "1:52:00" and 3400
		// views give "1:52:00  view 3400".
		activity.videoTimeText.setText(activity.premiere.getDuration() + "  view " + activity.premiere.getView_num());
		activity.nameText.setText(activity.premiere.getTitle());
		activity.ratingBar.setRating(activity.premiere.getRate());
		activity.rateSectionRatingBar.setRating(activity.premiere.getRate());
		activity.rateText.setText(String.valueOf(activity.premiere.getRate()));
		activity.rateSectionText.setText(String.valueOf(activity.premiere.getRate()));

		// the user's own rating is counted once it has been sent
		int rateNum = activity.premiere.getRate_num();
		// Example: a server count of 1234 with a matching saved id is shown as formatCount(1235).
		String ratedId = AppConfig.getSetting("premiere_rate_id");
		if (ratedId != null && ratedId.equals(activity.premiere.getId())) {
			rateNum = rateNum + 1;
		}
		activity.rateNumText.setText(NumberFormatter.formatCount(rateNum) + " Rate");

		activity.languageText.setText(activity.premiere.getLanguage());
		activity.releaseDateText.setText(activity.premiere.getRelease_date());
		activity.genreText.setText(activity.premiere.getGenre());
		activity.starringText.setText(activity.premiere.getActor());
		activity.directorText.setText(activity.premiere.getDirector());
		activity.descText.setText(activity.premiere.getDesc());
		// Descriptions shorter than 50 characters hide the expand arrow, but tapping descLayout
		// still toggles the line limit.
		if (activity.premiere.getDesc().length() < 50) {
			activity.descArrow.setVisibility(View.GONE);
		}

		// The saved score is shown in the rating bar only for the same premiere and only when it
		// is above zero, so a zero or missing score leaves the bar as it is.
		String savedRateId = AppConfig.getSetting("premiere_rate_id");
		if (savedRateId != null && savedRateId.equals(activity.premiere.getId())) {
			int score = AppConfig.getInt("premiere_rate_score");
			if (score > 0) {
				activity.rateBarView.setRating(score);
			}
		}

		// An empty count keeps the label from the layout. Only a non-empty value is appended in
		// parentheses after the target's name.
		if (!"".equals(activity.premiere.getShareit())) {
			activity.shareitButton.setText("Share it(" + activity.premiere.getShareit() + ")");
		}
		if (!"".equals(activity.premiere.getXender())) {
			activity.xenderButton.setText("Xender(" + activity.premiere.getXender() + ")");
		}
		if (!"".equals(activity.premiere.getBluetooth())) {
			activity.bluetoothButton.setText("Bluetooth(" + activity.premiere.getBluetooth() + ")");
		}

		// The poster and trailer requests are independent and are both sent after the views are
		// filled. Each response goes to its own callback, in whatever order it arrives.
		ApiRequest posterRequest = new ApiRequest();
		posterRequest.configure("url_premiere_poster_list", 24, new PosterListCallback(activity));
		posterRequest.params.add("id", activity.premiere.getId());
		posterRequest.execute();

		ApiRequest trailerRequest = new ApiRequest();
		trailerRequest.configure("url_premiere_trailer_list", 24, new TrailerLoadCallback(activity));
		trailerRequest.params.add("id", activity.premiere.getId());
		trailerRequest.execute();
	}

	/**
	 * Builds one 85 x 120 dp image per poster and adds them in list order to the horizontal poster
	 * row.
	 */
	static void showPosters(PremiereDetailActivity activity, List<PremierePoster> posters) {
		activity.findViewById(R.id.include_poster).setVisibility(View.VISIBLE);
		LinearLayout posterLayout = (LinearLayout) activity.findViewById(R.id.llyt_poster);
		for (int i = 0; i < posters.size(); i++) {
			String smallPoster = posters.get(i).getSmall_poster();
			ImageView posterView = new ImageView(activity);
			// The tag holds the poster's position in the list, and each view's listener receives
			// the whole list.
			posterView.setTag(i);
			posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(85, activity), AppUtils.dpToPx(120, activity));
			// This margin is a raw pixel count, unlike the dp-converted width and height above.
			params.rightMargin = 8;
			posterView.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(smallPoster, posterView,
					ImageOptions.getOptions(R.drawable.image_default_movie));
			posterView.setOnClickListener(new PosterClickListener(activity, posters));
			posterLayout.addView(posterView);
		}
	}

	/**
	 * A null or empty list leaves the trailer section hidden. Otherwise the grid gets an adapter
	 * and a click listener over the same list.
	 */
	static void showTrailers(PremiereDetailActivity activity, List trailers) {
		if (trailers != null && !trailers.isEmpty()) {
			activity.findViewById(R.id.include_trailer).setVisibility(View.VISIBLE);
			NoScrollGridView gridView = (NoScrollGridView) activity.findViewById(R.id.gvItem);
			gridView.setAdapter(new TrailerGridAdapter(activity, trailers));
			gridView.setOnItemClickListener(new TrailerItemClickListener(activity, trailers));
		}
	}

	/**
	 * Tears down playback the same way as onPause and also turns off the controller's orientation
	 * sensor.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		destroyVideoView();

		if (playerController != null) {
			playerController.disableOrientationSensor();
		}
	}

	/**
	 * Leaving the page stops inline playback entirely, so on return the poster and play button are
	 * shown again and play starts over from zero.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");

		destroyVideoView();

		if (playerController != null) {
			playerController.disableOrientationSensor();
		}
	}

	@Override
	public final void onCloseClick() {
		Log.i(TAG, "onCloseClickListener");
		removeVideoView();
	}

	@Override
	public final void onZoomClick(int screenType) {
		Log.i(TAG, "onZoomClickListener screenType = " + screenType);
		switch (screenType) {
			case 1:
				expandPlayer();
				break;
			case 0:
				restorePlayer();
				break;
		}
	}

	@Override
	public final void onError() {
		Log.i(TAG, "onErrorListener");
		removeVideoView();
		VitamioHelper.showPlayErrorPrompt(PremiereDetailActivity.this);
		ToastUtil.showToast(PremiereDetailActivity.this, "Play error, Please try again!");
		Analytics.getInstance().log("premiere_player", "type", "error");
	}

	@Override
	public final void onCompletion() {
		Log.i(TAG, "OnCompletionListener");
		removeVideoView();
	}

	@Override
	public final void onPrepared() {
		Log.i(TAG, "OnPreparedListener");
		Analytics.getInstance().log("premiere_player", "type", "start");
	}

	@Override
	public final void onDownloadClick() {
		checkSdcardAndDownload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is handled. Its result counts as an error only when it returns
		// RESULT_OK with a "type" extra of -1; a missing extra reads as 0 and is ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				int errType = data.getIntExtra("type", 0);
				if (errType == -1) {
					VitamioHelper.showPlayErrorPrompt(this);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		// In player mode 1, back leaves full screen and keeps the activity. Otherwise back behaves
		// as usual.
		if (playerController != null && playerController.getMode() == 1) {
			playerController.exitFullScreen();
			Log.i(TAG, "onKeyBack restoreDefaultView");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// header
		if (v == backButton) {
			onBackPressed();
		} else if (v == shareButton) {
			if (null != premiere) {
				ShareHelper shareHelper = new ShareHelper(this,
						ContentType.movie.toString(), premiere.getId(), premiere.getTitle());
				shareHelper.shareWithReferrer("premiere_detail");

				Analytics.getInstance().log("premiere_action", "action", "share");
			}
		} else if (v == searchButton) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		} else if (v == downloadButton) {
			Intent intent = new Intent(this, DownloadActivity.class);
			startActivity(intent);
		} else if (v == shareitButton) {
			shareFile(ShareTarget.Shareit);
		} else if (v == xenderButton) {
			shareFile(ShareTarget.Xender);
		} else if (v == zapyaButton) {
			shareFile(ShareTarget.Zapya);
		} else if (v == bluetoothButton) {
			shareFile(ShareTarget.BlueTooth);
		} else if (v == chooseLayout) {
			// The file chooser needs a loaded premiere with at least one file to list.
			if (premiere == null || premiere.getFiles().size() == 0) {
				return;
			}

			LinearLayout layout = (LinearLayout) v;
			ListView listView = (ListView) LayoutInflater.from(this)
					.inflate(R.layout.premiere_detail_popup, null);
			listView.setAdapter(new PopupFileAdapter(this, premiere.getFiles()));
			PopupWindow popupWindow = AppUtils.showPopupWindow(layout, listView,
					AppUtils.dpToPx(120, this), AppUtils.dpToPx(38 * premiere.getFiles().size() + 8, this));
			// The item listener gets the popup window so that a selection can act on it.
			listView.setOnItemClickListener(new FileChooserItemClickListener(this, popupWindow));
			
			Analytics.getInstance().log("premiere_action", "action", "choose");
		} else if (id == R.id.play_btn) {
			if (null != premiereFile) {
				startPlay();

				Analytics.getInstance().log("premiere_action", "action", "play");
			}
		} else if (v == watchLayout) {
			// Unlike the play button, which plays inside this page, this hands the selected file
			// to PlayerLauncher as a VideoItem.
			if (null != premiereFile) {
				VideoItem videoItem = buildVideoItem(premiereFile);
				PlayerLauncher.getInstance().play(this, videoItem);

				Analytics.getInstance().log("premiere_action", "action", "watch");
			}
		} else if (v == downloadLayout) {
			checkSdcardAndDownload();
		} else if (v == rateButton) {
			if (premiere == null) {
				return;
			}
			// The score sent is whatever rateBarView shows at the moment of the tap, which
			// bindPremiere may have restored from a saved rating.
			int rating = rateBarView.getRating();
			String premiereId = premiere.getId();

			// The button is disabled before the request goes out, so further taps cannot send the
			// rating again while it is disabled.
			rateButton.setEnabled(false);

			ApiRequest apiRequest = new ApiRequest();
			RateCallback callback = new RateCallback(this, premiereId, rating);
			apiRequest.configure("url_premiere_rate", 0, callback);
			apiRequest.params.add("id", premiereId);
			apiRequest.params.add("rate", String.valueOf(rating));
			apiRequest.execute();

			Analytics.getInstance().log("premiere_action", "action", "rate");
		} else if (v == descLayout) {
			// The tag holds the expanded state. It is null before the first tap, which counts as
			// collapsed, so the first tap shows every line and the next tap goes back to two.
			Boolean isExpand = (Boolean) descText.getTag();
			if (isExpand != null && isExpand) {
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

	/**
	 * Created as a field initializer with this activity, and passed to both storage dialogs in
	 * checkSdcardAndDownload.
	 */
	private ConfirmListener sdcardListener = new DownloadConfirmListener(this);

	/**
	 * Compares the free bytes at the saved download path with the selected file's size. When space
	 * is short, it offers a switch to the external card if one exists (logged as "2") or otherwise
	 * a no-space dialog showing the free size (logged as "1"). When the file fits, it logs "0" and
	 * downloads.
	 */
	final void checkSdcardAndDownload() {
		if (premiereFile != null) {
			String path = AppConfig.getSetting("gPathDonload");
			long availableSize = StorageUtils.getAvailableSize(path);
			if (availableSize < premiereFile.getSize()) {
				if (StorageUtils.hasExternalSdcard()) {
					StorageUtils.showChangeSdcardDialog(PremiereDetailActivity.this, sdcardListener);
					Analytics.getInstance().log("sdcard_status", "type", "2");
				} else {
					StorageUtils.showNoSpaceDialog(PremiereDetailActivity.this, StringUtils.formatFileSize(availableSize), sdcardListener);
					Analytics.getInstance().log("sdcard_status", "type", "1");
				}
			} else {
				Analytics.getInstance().log("sdcard_status", "type", "0");
				downloadVideo();
			}
		}
	}

	/**
	 * A new task is added only when DownloadClient reports no existing task for the same item.
	 * Otherwise the user sees a "Task exists" toast and nothing is queued.
	 */
	final void downloadVideo() {
		if (premiereFile != null) {
			VideoItem videoItem = buildVideoItem(premiereFile);
			boolean isSameTask = DownloadClient.getInstance().isTaskExisting(videoItem);

			if (!isSameTask) {
				Analytics.getInstance().log("premiere_action", "action", "download");
				VideoTask task = DownloadClient.getInstance().addTask(videoItem);
				// The share-tip dialog receives the task that was just added.
				ShareHelper.showShareTipDialog(this, task, 0);
			} else {
				Toast.makeText(this, "Task exists", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sharing needs a finished download of any one of the premiere's files. If none exists, a
	 * dialog lists the files for download instead, and the chosen target is not used on that path.
	 */
	private void shareFile(ShareTarget target) {
		Analytics.getInstance().log("premiere_action", "action", "sharefile");
		VideoTask videoTask = null;
		if (premiere != null && premiere.getFiles() != null && !premiere.getFiles().isEmpty()) {
			// The loop stops at the first file (any quality) that has a finished task.
			for (PremiereFile file : premiere.getFiles()) {
				videoTask = DownloadClient.instance.findFinishedTaskByHash(buildVideoItem(file));
				if (videoTask != null) break;
			}
		}
		if (videoTask == null) {
			View layout = LayoutInflater.from(PremiereDetailActivity.this).inflate(R.layout.premiere_download_dialog, null);
			Dialog dialog = new Dialog(PremiereDetailActivity.this, R.style.DialogTransparentStyle);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(layout);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The dialog is 90% of the screen width, for example 972 px on a 1080 px display.
			dialog.getWindow().getAttributes().width = (int) (0.9 * metrics.widthPixels);

			TextView titleText = (TextView) dialog.findViewById(R.id.dtitle);
			titleText.setText("Opps, You haven't downloaded this movie yet\n" +
					"Download and share with your friends");

			ListView listView = (ListView) dialog.findViewById(R.id.dlv);
			PremiereFileAdapter adapter = new PremiereFileAdapter(PremiereDetailActivity.this, premiere.getFiles());
			listView.setAdapter(adapter);
			// The selection listener gets the adapter, so it works against the same file list the
			// dialog shows.
			listView.setOnItemClickListener(new PremiereFileSelectListener(PremiereDetailActivity.this, adapter));

			layout.findViewById(R.id.btnDownloadLater).setOnClickListener(
					new DialogDismissListener(PremiereDetailActivity.this, dialog));
			layout.findViewById(R.id.btnDownloadNow).setOnClickListener(
					new DialogDismissAndRunListener(PremiereDetailActivity.this, dialog));

			dialog.show();
		} else {
			// The share content type here is file, with the finished task's file path, unlike the
			// header share button, which shares the movie by id.
			ShareHelper shareHelper = new ShareHelper(this,
					ContentType.file.toString(), videoTask.filePath);
			shareHelper.shareDownloadedTask(videoTask, "premiere_detail", target);
		}
	}

	/**
	 * Builds the item that downloading, task lookup and the external player all use, from the
	 * premiere plus one file. A premiere titled "Movie" with a file titled "720p" gets the title
	 * "Movie(720p)".
	 */
	private VideoItem buildVideoItem(PremiereFile file) {
		VideoItem videoItem = new VideoItem();
		videoItem.put("#title", premiere.getTitle() + "(" + file.getTitle() + ")");
		videoItem.put("@format", "vid");
		videoItem.put("@url", file.getUrl());
		videoItem.put("@play_url", file.getPlay_url());
		videoItem.put("#picture_default", premiere.getSmall_poster());
		videoItem.put("#duration", String.valueOf(premiere.getTime()));
		videoItem.put("#check_type", "premiere_detail");
		videoItem.put("share_type", ContentType.movie.toString());
		videoItem.put("share_value", premiere.getId());
		videoItem.put("@file_size", String.valueOf(file.getSize()));

		// makeHash and makeFileName run only after every field is put, so they see the complete
		// item.
		videoItem.makeHash("premiere_detail");
		videoItem.makeFileName();
		return videoItem;
	}

	/**
	 * Inline playback needs both a controller and a selected file. It first clears any earlier
	 * player and restores the inline layout, then shows the spinner in place of the poster.
	 */
	final void startPlay() {
		Log.i(TAG, "startPlay");
		if (playerController == null || premiereFile == null) {
			return;
		}

		removeVideoView();

		videoLoading.setVisibility(View.VISIBLE);
		videoLayout.setVisibility(View.VISIBLE);
		videoImage.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);

		String origUrl = premiereFile.getPlay_url();
		String newUrl;
		try {
			// The real play URL is URL-encoded as the "param" query value of the local proxy's
			// base URL. If encoding throws, the raw URL is appended unencoded.
			newUrl = LocalHttpServer.baseUrl + "?param=" + URLEncoder.encode(origUrl, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			newUrl = LocalHttpServer.baseUrl + "?param=" + origUrl;
		}
		LocalHttpServer.getInstance();
		String title = premiereFile.getTitle();

		Log.i(TAG, "initVideoView");
		if (playerController == null) {
			return;
		}

		// The old player is released before the callback is set and a new player is created, so
		// events from this playback reach this activity's listener methods.
		playerController.releasePlayer();
		playerController.setCallback(this);
		playerController.createPlayer();
		MutiCoreMediaPlayer mediaPlayer = playerController.getPlayer();
		// If the controller produces no player, play stops here with the video frame still shown.
		if (mediaPlayer == null) {
			return;
		}

		Analytics.getInstance().log("premiere_player", "type", "prepare");

		videoLoading.setVisibility(View.GONE);
		videoLayout.setVisibility(View.VISIBLE);
		// The new player view goes into videoLayout, which removeVideoView empties again.
		videoLayout.addView(mediaPlayer);

		mediaPlayer.setVideoTitle(newUrl);
		mediaPlayer.setVideoTitle(title);
		mediaPlayer.requestFocus();
		// Playback always starts from position 0.
		mediaPlayer.playFrom(newUrl, 0);
	}

	/**
	 * Fills the screen width and sets the container height to the shorter screen side, for example
	 * 1080 px on a 1920 x 1080 landscape screen.
	 */
	private void expandPlayer() {
		Log.i(TAG, "expandPlayer");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int videoHeight = 0;
		if (metrics.widthPixels >= metrics.heightPixels) {
			videoHeight = metrics.heightPixels;
		} else {
			videoHeight = metrics.widthPixels;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, videoHeight);
		playerViewContainer.setLayoutParams(params);

		// While expanded, the scroll view's touches go to onTouch and the header and footer are
		// hidden. restorePlayer undoes all three.
		scrollView.setOnTouchListener(this);
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);

		playerViewContainer.setClickable(true);
		playerViewContainer.setFocusable(true);
		playerViewContainer.requestFocus();
	}

	/**
	 * Shared teardown for close, completion, error, a new startPlay and destroyVideoView. It puts
	 * the poster and play button back, restores the inline size and releases the player.
	 */
	private void removeVideoView() {
		Log.i(TAG, "removeVideoView");

		videoLoading.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		videoLayout.removeAllViews();
		videoImage.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);

		restorePlayer();
		if (playerController != null) {
			playerController.releasePlayer();
			MutiCoreMediaPlayer mediaPlayer = playerController.getPlayer();
			if (mediaPlayer != null) {
				// Removing every child of the player's parent detaches the player view even if it
				// was moved out of videoLayout.
				ViewGroup parent = ((ViewGroup) mediaPlayer.getParent());
				if (parent != null) {
					parent.removeAllViews();
				}
			}
		}
	}

	private void restorePlayer() {
		Log.i(TAG, "restorePlayer");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Gives the same inline height as onCreate, for example 600 px on a 1080 px wide screen.
		int videoHeight = metrics.widthPixels * 5 / 9;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				metrics.widthPixels, videoHeight);
		playerViewContainer.setLayoutParams(params);

		scrollView.setOnTouchListener(null);
		headerLayout.setVisibility(View.VISIBLE);
		// The footer comes back only for a premiere with a file, as bindPremiere shows it.
		footerLayout.setVisibility(premiereFile != null ? View.VISIBLE : View.GONE);

		playerViewContainer.setClickable(true);
		playerViewContainer.setFocusable(true);
		playerViewContainer.requestFocus();
	}

	/**
	 * Called from onPause and onDestroy. The player is released once inside removeVideoView and
	 * once more here.
	 */
	private void destroyVideoView() {
		Log.i(TAG, "destroyVideoView");
		removeVideoView();

		if (playerController != null) {
			playerController.releasePlayer();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only a change to portrait is passed on to the controller; other orientations are left as
		// they are.
		int screenOrientation = getResources().getConfiguration().orientation;
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(TAG, "onConfigurationChanged2Portrait");
			if (playerController != null) {
				playerController.notifyScreenMode();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "onTouch event = " + event.getAction());

		// Touches on the scroll view go to the player only in mode 1. expandPlayer installs this
		// listener and restorePlayer removes it, so the page scrolls normally inline.
		if (playerController != null && playerController.getMode() == 1) {
			return playerController.onTouchEvent(event);
		}

		// Returning false lets the scroll view handle the event as usual.
		return false;
	}

	/**
	 * Created at construction with this activity, before onCreate registers it on the scroll view.
	 */
	private OnScrollChangedListener scrollListener = new PremiereScrollListener(this);
	/**
	 * Assigned in onCreate and matched by identity in onClick, where a tap calls onBackPressed.
	 */
	private ImageButton backButton;
}
