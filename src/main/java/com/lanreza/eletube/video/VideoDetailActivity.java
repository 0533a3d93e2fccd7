/*
 * Shows one video's details and its related videos. With a serialized Video it shows the video at
 * once through loadVideo; with only an id it shows the loading bar and requests url_video_detail,
 * whose handler then calls populate. populate resets the vote, makes a new empty related list and
 * adapter, and requests url_video_list. Its validator holds that list, so showRelated can tell a
 * reply for the current video from one for an earlier video. onClick expands the related rows or
 * records one like or dislike per shown video.
 */
package com.lanreza.eletube.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragmentActivity;
import com.lanreza.eletube.model.Video;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.utils.NumberFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * One video: picture, title, views, like/dislike and related videos (three until "Show all").
 * Opened with a Video (extra "video") or with an id (extra "id"), whose detail is loaded from
 * url_video_detail. The related list comes from url_video_list with the video's id; tapping a
 * related video reloads this screen in place.
 */
public class VideoDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	View loadingBar;
	Video video;
	String videoId;
	VideoListAdapter relatedAdapter;
	/**
	 * Replaced, not cleared, by populate for each shown video; showRelated checks a reply's list
	 * against it by identity.
	 */
	private List relatedVideos = new ArrayList();
	private String from;
	/**
	 * Set by the first like or dislike and reset by populate, so each shown video allows a single
	 * vote.
	 */
	private boolean voted;

	private ScrollView scrollView;
	private ImageView pictureImage;
	private TextView titleText;
	private TextView viewsText;
	private TextView likeText;
	private TextView dislikeText;
	private TextView showAllText;
	private ListView relatedList;

	public static void start(Context context, Video video, String from) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra("video", video);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	public static void start(Context context, String id, String from) {
		startById(context, id, from);
	}

	public static void startById(Context context, String id, String from) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * videoId must be set before populate, because the related request sends it.
	 */
	static void loadVideo(VideoDetailActivity activity, Video video) {
		activity.video = video;
		activity.videoId = video.getId();
		activity.populate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail_activity);

		loadingBar = findViewById(R.id.loadingProgressBar);
		scrollView = (ScrollView) findViewById(R.id.sv_pd);
		pictureImage = (ImageView) findViewById(R.id.video_img);
		titleText = (TextView) findViewById(R.id.tv_title);
		viewsText = (TextView) findViewById(R.id.tv_views);
		likeText = (TextView) findViewById(R.id.tv_like_num);
		likeText.setOnClickListener(this);
		dislikeText = (TextView) findViewById(R.id.tv_dislike_num);
		dislikeText.setOnClickListener(this);
		showAllText = (TextView) findViewById(R.id.tv_show_all);
		showAllText.setOnClickListener(this);
		relatedList = (ListView) findViewById(R.id.lvVideo);
		relatedList.setOnItemClickListener(new VideoItemClickListener(this));

		from = getIntent().getStringExtra("from");
		// null when the screen was opened with startById, which picks the id path below.
		Video given = (Video) getIntent().getSerializableExtra("video");
		if (given != null) {
			loadVideo(this, given);
		} else {
			videoId = getIntent().getStringExtra("id");
			// VideoDetailResponseHandler hides the bar and calls populate.
			loadingBar.setVisibility(View.VISIBLE);
			ApiRequest request = new ApiRequest();
			request.configure("url_video_detail", 12, new VideoDetailResponseHandler(this));
			request.params.add("videoid", videoId);
			request.execute();
		}
		Analytics.getInstance().log("video_detail", "from", from);
	}

	/**
	 * Shows video and requests its related videos.
	 */
	void populate() {
		scrollView.setVisibility(View.VISIBLE);
		// Back to the top, since tapping a related video reloads this screen in place.
		scrollView.scrollTo(0, 0);
		DisplayImageOptions options = ImageOptions.forDrawable(R.drawable.image_default_video);
		ImageLoader.getInstance().displayImage(video.getPicture_big(), pictureImage, options);
		titleText.setText(video.getTitle());
		viewsText.setText(NumberFormatter.formatCount(video.getView_count()) + " Views");

		// showCount re-enables both buttons, so a newly shown video can be voted on even after a
		// vote on the previous one.
		voted = false;
		showCount(likeText, video.getLike(), R.drawable.video_like);
		showCount(dislikeText, video.getDislike(), R.drawable.video_unlike);

		// A new list, not a cleared one, lets a late reply for the previous video be told apart:
		// it still holds the old list. The new adapter also starts capped at three rows again.
		relatedVideos = new ArrayList();
		relatedAdapter = new VideoListAdapter(this, relatedVideos);
		relatedList.setAdapter(relatedAdapter);
		showAllText.setVisibility(View.GONE);

		ApiRequest request = new ApiRequest();
		final List target = relatedVideos;
		request.configure("url_video_list", 0, new ContentValidator() {
			public boolean validate(String content) {
				return showRelated(target, content);
			}
		});
		request.params.add("videoid", videoId);
		request.execute();
	}

	private static int count(String text) {
		// An empty or null count reads as 0; "1200" gives 1200.
		return Integer.valueOf(TextUtils.isEmpty(text) ? "0" : text);
	}

	private void showCount(TextView view, String text, int icon) {
		view.setText(NumberFormatter.formatShortCount(count(text)));
		view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		view.setEnabled(true);
	}

	/**
	 * Related videos for the video shown; a reply for a video shown earlier (list no longer
	 * current) is dropped.
	 */
	final boolean showRelated(List target, String content) {
		try {
			List list = VideoListParser.parseVideoList(content);
			// Example: the reply for video A arrives after B is shown. Its target is A's list, not
			// relatedVideos, so it is dropped and false is returned.
			if (target == relatedVideos && list != null && !list.isEmpty()) {
				relatedVideos.addAll(list);
				relatedAdapter.notifyDataSetChanged();
				// The adapter shows at most three rows until showAll, so five related videos give
				// 3 < 5 and show "Show all"; two leave it hidden.
				if (relatedVideos.size() > relatedAdapter.getCount()) {
					showAllText.setVisibility(View.VISIBLE);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False for an empty or null parse, a stale reply, or a parse error.
		return false;
	}

	@Override
	public void onClick(View v) {
		// video is null while the id request is pending, so clicks are ignored until populate has
		// run.
		if (video == null) {
			return;
		}
		if (v == showAllText) {
			// showAll does not refresh the list itself, hence the notify.
			relatedAdapter.showAll();
			relatedAdapter.notifyDataSetChanged();
			showAllText.setVisibility(View.GONE);
		} else if ((v == likeText || v == dislikeText) && !voted) {
			// One vote per video shown: the count goes up by one and both buttons stop.
			voted = true;
			// The number shown is the server count plus one, e.g. a like count of "41" shows 42.
			// The Video itself is not changed, so populate shows the server count again.
			boolean like = v == likeText;
			((TextView) v).setText(NumberFormatter.formatShortCount(
					count(like ? video.getLike() : video.getDislike()) + 1));
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
					like ? R.drawable.video_liked : R.drawable.video_unliked, 0, 0, 0);
			likeText.setEnabled(false);
			dislikeText.setEnabled(false);
			// Reports the vote under the url key for its kind, with this video's id.
			VideoListParser.sendVideoAction(like ? "url_video_like" : "url_video_dislike", videoId);
			Analytics.getInstance().log("video_action", "action", like ? "like" : "dislike",
					"id", videoId);
		}
	}
}
