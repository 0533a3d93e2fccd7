/*
 * Builds the fullscreen player overlay and drives it: it inflates the controller layout, sets
 * itself as click listener for the buttons and passes their actions to the PlayerHost given to
 * setHost. Showing and hiding the title bar, bottom controls, orientation button and lock button
 * is done mostly through setControllerVisibility with slide animations, gated by the locked flag
 * and by isShown tests. Timed steps are numbered messages on a FullscreenControllerHandler, and
 * each is reposted by removing pending copies first, so one timer runs per message number. Host
 * callbacks such as onStart, onStop, lock, hideLoading, onPrepared and onError switch the play
 * button, no-network view and enabled state. The seek bar runs from 0 to 1000, scaled from player
 * time, and release unregisters the battery receiver that initSoundView registers.
 */
package com.lanreza.eletube.media.player.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.subtitle.Subtitle;
import com.lanreza.eletube.media.player.util.DisplayUtil;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.media.player.util.ToastUtil;
import com.lanreza.eletube.media.player.view.subtitle.SubtitleManager;
import com.lanreza.eletube.media.player.view.subtitle.SubtitleProvider;

/**
 * Fullscreen controller defines general player layout, control buttons layout, etc.
 */
public class FullscreenController extends BaseMediaController implements View.OnClickListener, PlayerController,
		OnVideoItemSelectedListener, SubtitleProvider {

	private static final String						TAG				= FullscreenController.class.getSimpleName();
	/**
	 * One filter is shared by all instances; ACTION_BATTERY_CHANGED is a sticky broadcast, so
	 * registering with it in initSoundView delivers the current battery state at once instead of
	 * waiting for the next change.
	 */
	private static final IntentFilter				batteryFilter		= new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	/**
	 * Assigned during field initialization, which runs before the constructor body calls
	 * initFormatter, so it already exists when initController attaches it to the seek bar.
	 */
	private SeekBar.OnSeekBarChangeListener			seekBarListener		= new ControlSeekListener(this);
	TextView										batteryAndTimeView;
	private TextView								titleView, subTitleView;
	ImageView										orientationButton, lockButton;
	private ImageView								turnButton, volumeIcon, backButton, playButton, shareButton, videoListButton,
			downloadButton, previousButton, nextButton, ccButton;
	private View									noNetworkView;
	private FrameLayout 							bottomView;
	private LinearLayout							subtitleLayout;
	private SubtitleManager							subtitleView;

	/**
	 * isSeekBarTracking makes refreshPosition leave the bar and labels alone; controlsShown
	 * records whether the overlay counts as shown and gates updateProgress and the position
	 * refresh in setMode.
	 */
	boolean											isSeekBarTracking, controlsShown;
	int												mode;
	View											rootView, loadingLayout, controlLayout, titleLayout;
	VideoListDialog									videoListPopup;
	/**
	 * Created in initFormatter; show, hide and tip timeouts are numbered messages on it, and
	 * helpers such as scheduleHide use it without a null check.
	 */
	FullscreenControllerHandler						handler;

	private BatteryReceiver							batteryReceiver;

	/**
	 * While true, hideControls returns without changing anything.
	 */
	boolean											isTouching		= false;

	/**
	 * initFormatter runs right after the base constructor, so the handler exists and the layout
	 * has been inflated once construction returns; rootView stays null if inflation failed.
	 */
	public FullscreenController(Context context) {
		super(context);
		initFormatter();
	}

	/**
	 * Takes the controller explicitly; fill-after keeps the lock button at the position where its
	 * slide-in ends.
	 */
	static void showLockButton(FullscreenController controller) {
		Animation animLockGoesLeft = AnimationUtils.loadAnimation(controller.context, R.anim.in_from_left);
		animLockGoesLeft.setFillAfter(true);
		controller.lockButton.startAnimation(animLockGoesLeft);
		controller.lockButton.setVisibility(View.VISIBLE);
	}

	// <<<<<<<<<<<<<<<<<<<<<<<< Protected Methods >>>>>>>>>>>>>>>>>>>>>>>>

	@Override
	protected final void initFormatter() {
		// The handler is built before initController, and initSoundView runs only when inflation
		// produced rootView, because it looks up views inside it and registers the battery
		// receiver.
		super.initFormatter();

		Log.i(TAG, "onCreate");
		handler = new FullscreenControllerHandler(this);

		initController();
		if (rootView != null) {
			initSoundView();
		}
	}

	@Override
	protected final void showControls() {
		// A delay of 5000 makes setMode post message 1 five seconds out, replacing any pending
		// one.
		setMode(5000);
	}

	@Override
	protected final void hideControls() {

		// Works as a toggle. When locked, a hidden lock button is shown with message 5 queued for
		// five seconds, and a visible one cancels that message and goes through
		// setControllerVisibility(GONE). When unlocked, visible controls are hidden through
		// updateProgress, otherwise setMode(5000) shows them.
		if (!isTouching) {
			if (locked) {

				if (lockButton.getVisibility() == View.GONE) {
					// Show the lock button and hide it again after a delay
					Message msg = handler.obtainMessage(5);
					handler.removeMessages(5);
					handler.sendMessageDelayed(msg, 5000L);

					// setControllerVisibility dereferences titleLayout and lockButton, which are
					// null when inflation failed; the catch keeps that from propagating to the
					// caller.
					try {
						setControllerVisibility(View.VISIBLE);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} else {
					handler.removeMessages(5);

					try {
						setControllerVisibility(View.GONE);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			} else {
				// getState reports VISIBLE when the control layout was never inflated, so in that
				// case this branch calls updateProgress.
				if (getState() == View.VISIBLE) {
					updateProgress();
				} else {
					setMode(5000);
				}
			}
		}
	}

	@Override
	protected final int refreshPosition() {
		// Returns the player's current time, or 0 when nothing was read because the view or player
		// is missing or the user is dragging.
		int currentTime = 0, duration;
		// Nothing updates while isSeekBarTracking is set, so the bar does not fight the user's drag.
		if (rootView != null && player != null && !isSeekBarTracking) {
			currentTime = player.getCurrentTime();
			duration = player.getTotalTime();
			// Update seek bar
			if (seekBar != null) {
				if (duration > 0) {
					// The product is computed in long so that 1000 times a large position cannot
					// overflow int. The step is skipped while duration is 0, which avoids a
					// division by zero.
					long pos = 1000L * currentTime / duration;
					// Example: 30000 of 120000 gives 250 on the 0–1000 bar set up in
					// initController; at 3000000 (50 minutes in milliseconds), times 1000 already
					// exceeds Integer.MAX_VALUE, which is why long is used.
					seekBar.setProgress((int) pos);
				}
				// Scaled by 10 onto the same 0–1000 range, so 45 becomes 450; unlike the position,
				// this runs even when duration is 0.
				int mPercent = player.getBufferedTime();
				seekBar.setSecondaryProgress(mPercent * 10);
			}

			// Update total time
			if (durationText != null) {
				durationText.setText(formatTime(duration));
			}

			// Update elapsed time
			if (currentTimeText != null) {
				currentTimeText.setText(formatTime(currentTime));
			}
		}

		return currentTime;
	}

	@Override
	protected final void updateControls() {
		// Update subtitle view
		if (subtitleView != null) {
			// Only the subtitle manager is refreshed; it exists once setMediaSource has run.
			subtitleView.refresh();
		}
	}

	// <<<<<<<<<<<<<<<<<<<<<<<< Public Methods >>>>>>>>>>>>>>>>>>>>>>>>

	public final void applyScreenMode() {
		// Play state 1 applies the mode through setVideoLayout; other states pass it to
		// setScreenMode.
		if (playState == 1) {
			applyVideoLayout();
		} else if (player != null) {
			// state holds the scale mode that the scale button changes in onClick.
			player.setScreenMode(state);
		}
	}

	/**
	 * Unlike setMode, this always runs the slide-in animations and sets the overlay views visible
	 * directly, without a rootView check, and it always schedules message 1 five seconds out.
	 */
	public final void showControlsAnimated() {
		if (!controlsShown) {
			refreshPosition();
			if (turnButton != null) {
				turnButton.requestFocus();
			}
		}

		updatePlayButton();

		controlsShown = true;

		Animation animTitleGoesDown = AnimationUtils.loadAnimation(context, R.anim.in_from_top);
		animTitleGoesDown.setFillAfter(true);
		titleLayout.startAnimation(animTitleGoesDown);

		Animation animOrientationGoesRight = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
		animOrientationGoesRight.setFillAfter(true);
		orientationButton.startAnimation(animOrientationGoesRight);

		Animation animLockGoesRight = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
		animLockGoesRight.setFillAfter(true);
		lockButton.startAnimation(animLockGoesRight);

		Animation animControlsGoesUp = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
		animControlsGoesUp.setFillAfter(true);
		// Only the bottom layout's animation carries a listener; the title, orientation and lock
		// animations run without one.
		animControlsGoesUp.setAnimationListener(new SetFlagAnimationListener(this));
		controlLayout.startAnimation(animControlsGoesUp);

		scheduleProgressUpdate();

		titleLayout.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		orientationButton.setVisibility(View.VISIBLE);
		lockButton.setVisibility(View.VISIBLE);

		// Message 2 goes out at once and message 1 after 5000 ms; removing pending message 1 first
		// restarts the timer on every call.
		handler.sendEmptyMessage(2);

		Message msg = handler.obtainMessage(1);
		handler.removeMessages(1);
		handler.sendMessageDelayed(msg, 5000L);
	}

	@Override
	public final void setHost(PlayerHost host) {
		// Each method that reaches the player checks it for null first, so before this call they
		// skip the player side.
		player = host;
	}

	@Override
	public final void setTitle(String title) {
		if (rootView != null && titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public final void setSubtitle(String subText) {
		if (subTitleView != null) {
			subTitleView.setText(subText);
		}
	}

	@Override
	public final void setShareVisible(boolean visible) {
		if (shareButton != null) {
			shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public final void setFullScreen(boolean isFullScreen) {
		// Only the video list button follows the fullscreen flag.
		if (videoListButton != null) {
			videoListButton.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each branch tests isShown, which is false while rootView is not attached to a window, so
	 * calls before attachment change nothing. Locked: GONE with the title showing slides out
	 * title, orientation button and controls but not the lock button; otherwise only the lock
	 * button slides in or out. Unlocked: VISIBLE with the title hidden slides all in; GONE with
	 * the title showing slides all out. Other combinations do nothing.
	 */
	public final void setControllerVisibility(int visibility) {
		Log.i("toggleHideyBar", "setVisibility visibility = " + visibility);

		if (locked) {
			if (visibility == View.GONE && titleLayout.isShown()) {
				// Hide all
				Animation animTitleGoesUp = AnimationUtils.loadAnimation(context, R.anim.out_to_top);
				animTitleGoesUp.setFillAfter(true);
				titleLayout.startAnimation(animTitleGoesUp);

				Animation animOrientationGoesRight = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
				animOrientationGoesRight.setFillAfter(true);
				orientationButton.startAnimation(animOrientationGoesRight);

				Animation animControlsGoesDown = AnimationUtils.loadAnimation(context, R.anim.out_to_bottom);
				animControlsGoesDown.setFillAfter(true);
				animControlsGoesDown.setAnimationListener(new HideControlsAnimationListener(this));

				controlLayout.startAnimation(animControlsGoesDown);

				// DisplayUtil.toggleHideyBar receives the same visibility on API 19 and later; the
				// cast requires the context to be an Activity. The lock-button-only paths below do
				// not call it.
				if (Build.VERSION.SDK_INT >= 19)
					DisplayUtil.toggleHideyBar((Activity) context, visibility);
			} else if (visibility == View.VISIBLE && !lockButton.isShown()) {
				// Show lock button
				Animation animLockGoesLeft = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
				animLockGoesLeft.setFillAfter(true);
				animLockGoesLeft.setAnimationListener(new ResetFlagAnimationListener(this));
				lockButton.startAnimation(animLockGoesLeft);

				lockButton.setVisibility(visibility);

			} else if (visibility == View.GONE && lockButton.isShown()) {
				// Hide lock button
				Animation animLockGoesLeft = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
				animLockGoesLeft.setFillAfter(true);
				animLockGoesLeft.setAnimationListener(new ClearFlagAnimationListener(this));
				lockButton.startAnimation(animLockGoesLeft);
			}
		} else {
			if (visibility == View.VISIBLE && !titleLayout.isShown()) {
				// Show all
				Animation animTitleGoesUp = AnimationUtils.loadAnimation(context, R.anim.in_from_top);
				animTitleGoesUp.setFillAfter(true);
				titleLayout.startAnimation(animTitleGoesUp);

				Animation animOrientationGoesRight = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
				animOrientationGoesRight.setFillAfter(true);
				orientationButton.startAnimation(animOrientationGoesRight);

				// Checked separately because the lock button can be visible while the title is
				// not, and it is then not animated again.
				if (!lockButton.isShown()) {
					Animation animLockGoesLeft = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
					animLockGoesLeft.setFillAfter(true);
					lockButton.startAnimation(animLockGoesLeft);
				}

				Animation animControlsGoesDown = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
				animControlsGoesDown.setFillAfter(true);
				animControlsGoesDown.setAnimationListener(new SetFlagAnimationListener(this));

				controlLayout.startAnimation(animControlsGoesDown);

				scheduleProgressUpdate();

				// All four views get the same visibility here, so a later GONE call finds
				// titleLayout shown and takes the hide path.
				titleLayout.setVisibility(visibility);
				controlLayout.setVisibility(visibility);
				orientationButton.setVisibility(visibility);
				lockButton.setVisibility(visibility);

				if (Build.VERSION.SDK_INT >= 19)
					DisplayUtil.toggleHideyBar((Activity) context, visibility);

			} else if (visibility == View.GONE && titleLayout.isShown()) {
				// Hide all
				Animation animTitleGoesUp = AnimationUtils.loadAnimation(context, R.anim.out_to_top);
				animTitleGoesUp.setFillAfter(true);
				titleLayout.startAnimation(animTitleGoesUp);

				Animation animOrientationGoesRight = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
				animOrientationGoesRight.setFillAfter(true);
				orientationButton.startAnimation(animOrientationGoesRight);

				if (lockButton.isShown()) {
					Animation animLockGoesLeft = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
					animLockGoesLeft.setFillAfter(true);
					lockButton.startAnimation(animLockGoesLeft);
				}

				Animation animControlsGoesDown = AnimationUtils.loadAnimation(context, R.anim.out_to_bottom);
				animControlsGoesDown.setFillAfter(true);
				// Unlike the show path, this path calls setVisibility on none of the views.
				animControlsGoesDown.setAnimationListener(new HideAllAnimationListener(this));

				controlLayout.startAnimation(animControlsGoesDown);

				if (Build.VERSION.SDK_INT >= 19)
					DisplayUtil.toggleHideyBar((Activity) context, visibility);
			}
		}

	}

	public final void updateBattery(int level) {
		// Picks one of four icons in 25-point bands: below 25 gives battery_0, 25–49 battery_1,
		// 50–74 battery_2, 75 and above battery_3; level 60 gives battery_2, and a negative level
		// falls into the first band.
		int bg = -1;
		if (level < 25) {
			bg = R.drawable.battery_0;
		} else if (level >= 25 && level < 50) {
			bg = R.drawable.battery_1;
		} else if (level >= 50 && level < 75) {
			bg = R.drawable.battery_2;
		} else {
			bg = R.drawable.battery_3;
		}

		Drawable batteryDrawable = context.getResources().getDrawable(bg);
		// setCompoundDrawables draws a drawable only within bounds already set on it, so the
		// intrinsic size is applied first; the icon is placed above the text.
		batteryDrawable.setBounds(0, 0, batteryDrawable.getIntrinsicWidth(), batteryDrawable.getIntrinsicHeight());

		batteryAndTimeView.setCompoundDrawables(null, batteryDrawable, null, null);
	}

	public final void setControlsEnabled(boolean isEnable) {
		// Guarded on titleLayout only; controlLayout and loadingLayout are used without their own
		// check. The seek bar keeps its state while pendingState is 3, the play type updateState
		// marks as not seekable.
		if (rootView != null && titleLayout != null) {
			titleLayout.setEnabled(isEnable);
			controlLayout.setEnabled(isEnable);
			loadingLayout.setEnabled(isEnable);

			if (turnButton != null) {
				turnButton.setEnabled(isEnable);
			}

			if (seekBar != null && pendingState != 3)
				seekBar.setEnabled(isEnable);
		}
	}

	@Override
	public final boolean isControlsVisible() {
		return controlsShown;
	}

	@Override
	public final void onDestroy() {
		// Puts the overlay into the no-network state: a toast when offline, message 4 through
		// refresh, the no-network view shown, the play button hidden and the controls hidden by
		// updateProgress.
		if (context != null && rootView != null) {
			if (!AppUtils.isNetworkAvailable(context)) {
				ToastUtil.showToast(context, context.getString(R.string.network_error));
			}
			refresh();
			noNetworkView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			updateProgress();
		}
	}

	@Override
	public final void release() {
		Log.i(TAG, "initControllerView");

		// unregisterReceiver throws when the receiver is no longer registered, for example on a
		// second release since the field is kept; the catch absorbs that.
		if (context != null && batteryReceiver != null) {
			try {
				context.unregisterReceiver(batteryReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (videoListPopup != null) {
			videoListPopup.dismissDialog();
			videoListPopup = null;
		}

		if (subtitleView != null) {
			subtitleView.clear();
		}
	}

	@Override
	public final long getCurrentPosition() {
		return player != null ? player.getCurrentTime() : 0;
	}

	@Override
	public final long getDuration() {
		return player != null ? player.getTotalTime() : 0;
	}

	@Override
	public final boolean isActive() {
		return player != null ? player.isPrepared() : false;
	}

	@Override
	public final Subtitle getCurrentTrack() {
		return player != null ? player.getCurrentSource() : null;
	}

	@Override
	public final int getState() {
		// Reports VISIBLE when the layout was never inflated.
		return controlLayout != null ? controlLayout.getVisibility() : View.VISIBLE;
	}

	@Override
	public final boolean isShowing() {
		// Has a side effect: a visible guide overlay is hidden, and true is returned only when
		// this call hid it.
		boolean flag = false;
		if (rootView != null) {
			View mGuideLayout = rootView.findViewById(R.id.guide_layout);
			if (mGuideLayout != null && mGuideLayout.getVisibility() == View.VISIBLE) {
				mGuideLayout.setVisibility(View.GONE);
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public final View getView() {
		return rootView;
	}

	@Override
	public final boolean isLocked() {
		return locked;
	}

	@Override
	public final boolean handleTouch(MotionEvent event) {
		// Touch input reaches the overlay through the listener that initController sets on
		// bottomView, not through this method.
		return false;
	}

	@Override
	public final void setMode(int mode) {
		// mode is a hide delay in milliseconds: nonzero posts message 1 after that delay,
		// replacing a pending one, while 0 leaves any pending message 1 in place. Message 2 is
		// always posted at once. The parameter hides the field of the same name, which this method
		// does not touch.
		if (rootView != null) {
			if (!controlsShown) {
				refreshPosition();
				if (turnButton != null) {
					turnButton.requestFocus();
				}
			}

			updatePlayButton();

			controlsShown = true;
			handler.sendEmptyMessage(2);

			Message msg = handler.obtainMessage(1);

			if (mode != 0) {
				handler.removeMessages(1);
				handler.sendMessageDelayed(msg, mode);
			}
		}
	}

	@Override
	public final void updateState() {
		super.updateState();

		// Before the layout is inflated, the player is only asked to close.
		if (this.rootView == null) {
			if (player != null) {
				player.requestClose(4099, 4353);
			}
			return;
		}

		// The cc button is shown and clickable only when the player reports subtitles; pause
		// repeats the same check.
		if (player != null) {
			if (player.hasSubtitle()) {
				ccButton.setVisibility(View.VISIBLE);
				ccButton.setOnClickListener(this);
			} else {
				ccButton.setVisibility(View.GONE);
				ccButton.setOnClickListener(null);
			}
		}

		if (player != null) {
			// pendingState takes the play type, and -1 skips every adjustment. Example: type 0
			// enables previous and next; type 2 disables them and hides the seek bar and both time
			// labels; type 3 disables them and the seek bar but keeps it visible.
			pendingState = player.getVideoType();
			if (pendingState != -1) {
				switch (pendingState) {
					case 0:
						if (previousButton != null) {
							previousButton.setEnabled(true);
						}
						if (nextButton != null) {
							nextButton.setEnabled(true);
						}
						break;

					default:
						if (previousButton != null) {
							previousButton.setEnabled(false);
						}
						if (nextButton != null) {
							nextButton.setEnabled(false);
						}
						break;
				}
				// Hide the progress bar and the times for this play type
				if (pendingState == 2) {
					seekBar.setEnabled(false);
					seekBar.setVisibility(View.INVISIBLE);
					durationText.setVisibility(View.INVISIBLE);
					currentTimeText.setVisibility(View.INVISIBLE);
				}
				// Seeking is disabled for this play type
				if (pendingState == 3)
					seekBar.setEnabled(false);
			}
		}

	}

	// <<<<<<<<<<<<<<<<<<<<<<<< Private Methods >>>>>>>>>>>>>>>>>>>>>>>>

	private void initController() {
		// Inflated with no parent, so the view is not attached to a window until the host adds it;
		// exceptions and OutOfMemoryError are caught and leave rootView null, which is why many
		// methods test it.
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			rootView = inflate.inflate(R.layout.player_mutimode_fullscreen_controller_view, null);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (rootView != null) {
			bottomView = (FrameLayout) rootView.findViewById(R.id.bottom_view);
			bottomView.setFocusable(true);
			bottomView.setFocusableInTouchMode(true);
			// bottomView takes focus and gets touchListener, the base class listener through which
			// touch input reaches the overlay.
			bottomView.requestFocus();
			bottomView.setOnTouchListener(touchListener);
			
			ccButton = (ImageView) rootView.findViewById(R.id.cc);
			subtitleLayout = (LinearLayout) rootView.findViewById(R.id.subtitle_layout);
			
			View v = rootView;
			Log.i(TAG, "initControllerView");
			titleLayout = v.findViewById(R.id.title_part);
			controlLayout = v.findViewById(R.id.control_layout);
			loadingLayout = v.findViewById(R.id.loading_layout);

			turnButton = (ImageView) v.findViewById(R.id.turn_button);
			volumeIcon = (ImageView) v.findViewById(R.id.scale_button);
			volumeIcon.requestFocus();
			volumeIcon.setFocusable(true);
			backButton = (ImageView) v.findViewById(R.id.back_btn);

			turnButton.requestFocus();
			turnButton.setFocusable(true);
			turnButton.setOnClickListener(this);
			volumeIcon.setOnClickListener(this);
			backButton.setOnClickListener(this);

			seekBar = (SeekBar) v.findViewById(R.id.seekbar);
			if (seekBar != null) {
				// seekBar is declared in the base class; the instanceof test guards the cast
				// before the listener is attached.
				if (seekBar instanceof SeekBar) {
					SeekBar seeker = (SeekBar) seekBar;
					seeker.setOnSeekBarChangeListener(seekBarListener);
				}
				// 1000 is the scale onto which refreshPosition maps the playback position.
				seekBar.setMax(1000);
			}
			durationText = (TextView) v.findViewById(R.id.duration);
			currentTimeText = (TextView) v.findViewById(R.id.has_played);
			titleView = (TextView) v.findViewById(R.id.title);
			subTitleView = (TextView) v.findViewById(R.id.sub_title);

			orientationButton = (ImageView) v.findViewById(R.id.orientation);
			lockButton = (ImageView) v.findViewById(R.id.lock);
			orientationButton.setOnClickListener(this);
			lockButton.setOnClickListener(this);
			infoText = (TextView) v.findViewById(R.id.controller_tis);
			infoText.setVisibility(View.GONE);

			batteryAndTimeView = (TextView) v.findViewById(R.id.battery_and_time);
			shareButton = (ImageView) v.findViewById(R.id.share);
			videoListButton = (ImageView) v.findViewById(R.id.video_list);
			downloadButton = (ImageView) v.findViewById(R.id.download);

			// These stay hidden until setShareVisible, setFullScreen and setPlaying turn them on.
			shareButton.setVisibility(View.GONE);
			videoListButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);

			shareButton.setOnClickListener(this);
			videoListButton.setOnClickListener(this);
			downloadButton.setOnClickListener(this);

			previousButton = (ImageView) v.findViewById(R.id.previous_btn);
			previousButton.setOnClickListener(this);
			nextButton = (ImageView) v.findViewById(R.id.next_btn);
			nextButton.setOnClickListener(this);

			try {
				// The views are not attached to a window yet, so each isShown test in
				// setControllerVisibility is false and this call changes nothing here.
				setControllerVisibility(View.GONE);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	private void initSoundView() {
		Log.i(TAG, "initSoundView");
		// Reads the music stream's maximum and current volume into base class fields.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		playButton = (ImageView) rootView.findViewById(R.id.play_btn);
		noNetworkView = rootView.findViewById(R.id.no_network_view);
		playButton.setOnClickListener(this);
		noNetworkView.setOnClickListener(this);
		playButton.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.GONE);

		loadingLayout.setVisibility(View.GONE);

		// show a one-time guide help dialog
		if (pendingState == 0 || pendingState == 4) {
			String guide = AppConfig.getSetting("guide_player");
			if ((guide == null) || (guide.equals(""))) {
				AppConfig.putSetting("guide_player", "OK");
				try {
					((ViewStub) rootView.findViewById(R.id.guide_view)).inflate();
					rootView.findViewById(R.id.guide_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.guide_layout).setOnClickListener(this);
					((ImageView) rootView.findViewById(R.id.guide_img)).setImageResource(R.drawable.guide_player);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		batteryReceiver = new BatteryReceiver(this);
		context.registerReceiver(this.batteryReceiver, batteryFilter);
		
		// Requires the context to be an Activity on API 19 and later; the listener goes on the
		// window's decor view.
		if (Build.VERSION.SDK_INT >= 19) {
			((Activity) context).getWindow().getDecorView()
					.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; whichever branch runs, the click is passed to
		// player.onControlClick at the end, including ids no branch matches.
		int resId = v.getId();
		if (resId == R.id.back_btn) {
			if (player != null) {
				player.onBackClick(v);
			}
		} else if (resId == R.id.scale_button) {
			// Restarts the five-second hide timer before the mode changes.
			scheduleHide();

			if (player != null) {
				player.onScaleClick(v);

				if (playState == 1) {
					// With play state 1 the mode cycles 0, 1, 2, 3 and back to 0; from 3 it wraps
					// to 0 with the 100% tip, and the result goes through applyVideoLayout.
					if (state < 3) {
						state++;
					} else {
						state = 0;
					}
					// alert change message
					switch (state) {
					case 0:
						showTip("100%");
						volumeIcon.setImageResource(R.drawable.player_screen_origin);
						break;
					case 1:
						showTip("Full screen");
						volumeIcon.setImageResource(R.drawable.player_screen_fit);
						break;
					case 2:
						showTip("Stretch");
						volumeIcon.setImageResource(R.drawable.player_screen_stretch);
						break;
					case 3:
						showTip("Crop");
						volumeIcon.setImageResource(R.drawable.player_screen_crop);
						break;
					}
					// apply change to video view
					applyVideoLayout();
				} else {
					// Other play states toggle between two modes only: 0 becomes 2 and any other
					// value becomes 0, and the result goes to setScreenMode.
					switch (state) {
					case 0:
						state = 2;
						volumeIcon.setImageResource(R.drawable.player_screen_small);
						showTip("Stretch");
						break;

					default:
						state = 0;
						volumeIcon.setImageResource(R.drawable.player_screen_stretch);
						showTip("100%");
						break;
					}
					if (player != null) {
						player.setScreenMode(state);
					}
				}
			}
		} else if (resId == R.id.turn_button) {
			if (player != null) {
				player.stopPlayback();
			}
			setMode(5000);
		} else if (resId == R.id.play_btn) {
			if (player != null) {
				player.onPlayClick(v);
			}
			setMode(5000);
		} else if (resId == R.id.no_network_view) {
			if (AppUtils.isNetworkAvailable(context)) {
				if (player != null) {
					player.onRetryClick(v);
				}
			} else {
				ToastUtil.showToast(context, context.getString(R.string.network_error));
			}
		} else if (resId == R.id.orientation) {
			// Only landscape and portrait are handled; other configuration values change nothing.
			// Going to portrait clears FLAG_FULLSCREEN and going to landscape adds it, and the
			// sensor variants still allow either rotation within that orientation.
			int deviceOrientationMode = context.getResources().getConfiguration().orientation;
			if (deviceOrientationMode == Configuration.ORIENTATION_LANDSCAPE) {
				Log.i(TAG, "onConfigurationChanged land");
				((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else if (deviceOrientationMode == Configuration.ORIENTATION_PORTRAIT) {
				Log.i(TAG, "onConfigurationChanged port");
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else if (resId == R.id.lock) {
			// locked is flipped before setControllerVisibility(GONE), so that call follows the
			// locked rules; cancelling message 2 and clearing controlsShown first means
			// updateProgress later has nothing to hide.
			locked = !locked;
			if (locked) {
				// Lock screen
				scheduleHide();
				handler.removeMessages(2);
				controlsShown = false;

				try {
					setControllerVisibility(View.GONE);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				lockButton.setImageResource(R.drawable.lock_btn_selector);
				infoText.setText("lock");
				infoText.setVisibility(View.VISIBLE);
			} else {
				// Unlock screen
				setMode(5000);
				lockButton.setImageResource(R.drawable.unlock_btn_selector);
				infoText.setText("unlock");
				infoText.setVisibility(View.VISIBLE);
			}

			// Hide the tip after one second
			Message msg = handler.obtainMessage(6);
			handler.removeMessages(6);
			handler.sendMessageDelayed(msg, 1000L);

		} else if (resId == R.id.share) {

		} else if (resId == R.id.video_list) {
			if (player != null) {
				// A new dialog is built on each click; a selection comes back through
				// onVideoSelected, which forwards it to the player, and updateProgress hides the
				// controls as it opens.
				videoListPopup = new VideoListDialog(context);
				videoListPopup.listener = this;
				videoListPopup.showVideoList(player.getVideoType(), player.getTaskId(),
						new ControllerDismissListener(this));
				updateProgress();
			}
		} else if (resId == R.id.download) {
		} else if (resId == R.id.guide_layout) {
			try {
				rootView.findViewById(R.id.guide_layout).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resId == R.id.cc) {
			Analytics.getInstance().log("playercc", "action", "click");
			if (subtitleView != null) {
				subtitleView.showSelectionDialog();
			}
		}
		if (player != null) {
			player.onControlClick(v);
		}
	}

	@Override
	public final void onVideoSelected(int position, VideoTask task) {
		if (player != null) {
			player.selectVideo(position, task);
		}
	}

	@Override
	public final void showSubtitle(String subtitle, long currentPosition, String fontName) {
	}

	@Override
	public final void setMediaSource(Subtitle subtitle) {
		// Init subtitle region
		subtitleView = new SubtitleManager(context, this, subtitleLayout);
		subtitleView.setSource(subtitle);
	}

	@Override
	public final void play() {
		// Shows the overlay, posts message 3 through onResume, and shows the play button with the
		// no-network view hidden.
		if (rootView != null) {
			try {
				setControllerVisibility(View.VISIBLE);
				onResume();
				noNetworkView.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void pause() {
		// Unlike play there is no rootView check, so this needs a successful inflation. Labels go
		// back to 00:00 and the bar to 0 before the overlay is shown.
		currentTimeText.setText("00:00");
		durationText.setText("00:00");
		seekBar.setProgress(0);
		turnButton.setImageResource(R.drawable.play_btn_selector);
		playButton.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.GONE);
		try {
			setControllerVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		onResume();

		if (subtitleView != null) {
			subtitleView.clear();
		}

		if (player != null) {
			if (player.hasSubtitle()) {
				ccButton.setVisibility(View.VISIBLE);
				ccButton.setOnClickListener(this);
			} else {
				ccButton.setVisibility(View.GONE);
				ccButton.setOnClickListener(null);
			}
		}
	}

	@Override
	public final void onStart() {
		// Controls are disabled here; onStop and hideLoading enable them again through
		// setControlsEnabled(true).
		if (rootView != null) {
			try {
				setControllerVisibility(View.VISIBLE);
				noNetworkView.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				onResume();
				setControlsEnabled(false);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onStop() {
		// Also starts the subtitle workers, which lock pauses.
		Log.i(TAG, "playingState");
		if (rootView != null) {
			noNetworkView.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			setControlsEnabled(true);
			refresh();
			setMode(5000);

			if (subtitleView != null) {
				subtitleView.start();
			}
		}
	}

	@Override
	public final void lock() {
		Log.i(TAG, "pauseState");
		if (rootView != null && playButton != null) {
			playButton.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			turnButton.setImageResource(R.drawable.play_btn_selector);
			refresh();

			if (subtitleView != null) {
				subtitleView.pauseWorkers();
			}
		}
	}

	@Override
	public final void hideLoading() {
		if (rootView != null && playButton != null) {
			refresh();
			if (!AppUtils.isNetworkAvailable(context)) {
				ToastUtil.showToast(context, context.getString(R.string.network_error));
			}
			setControlsEnabled(true);
			playButton.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			turnButton.setImageResource(R.drawable.play_btn_selector);
		}
	}

	@Override
	public final void unlock() {
		onResume();
	}

	@Override
	public final void showLoading() {
		refresh();
	}

	@Override
	public final void hide() {
	}

	@Override
	public final void onPrepared() {
		if (playButton != null && noNetworkView != null) {
			updateProgress();

			refresh();
			playButton.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onError() {
		refresh();
		playButton.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.GONE);
	}

	@Override
	public final void setProgress(int playState) {
		// The argument goes into pendingState, not the playState field it hides. Only 0 re-enables
		// the seek bar; other values leave it as updateState or setControlsEnabled left it.
		pendingState = playState;

		if (playState == 0) {
			seekBar.setEnabled(true);
		}
	}

	@Override
	public final void setTimeout(int timeout) {
	}

	@Override
	public final void onResume() {
		// Posts message 3 at once; play, pause, onStart and unlock reach the handler through this
		// method.
		Log.i(TAG, "showLoading");
		if (handler != null) {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public final void refresh() {
		// Posts message 4 at once; showLoading, onError, onDestroy, onStop, lock, hideLoading and
		// onPrepared go through it.
		if (handler != null) {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public final void setPlaying(boolean isPlaying) {
		// The download button is visible only while the playing flag is true.
		if (downloadButton != null) {
			downloadButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public final void getPosition() {
		setMode(5000);
	}

	public final void updatePlayButton() {
		// Pause icon while playing, play icon otherwise, including when no player is set.
		if (player != null && player.isPlaying()) {
			turnButton.setImageResource(R.drawable.pause_btn_selector);
		} else {
			turnButton.setImageResource(R.drawable.play_btn_selector);
		}
	}

	@Override
	public final void updateProgress() {
		// Hides the overlay, only when controlsShown: it cancels message 2, runs
		// setControllerVisibility(GONE) and clears the flag; a NullPointerException from missing
		// views is dropped without logging.
		if (handler != null && controlsShown) {
			handler.removeMessages(2);
			try {
				setControllerVisibility(View.GONE);
			} catch (NullPointerException e) {
			}
			controlsShown = false;
		}
	}

	public final void cancelProgressUpdate() {
		// Cancels a pending message 7 posted by scheduleProgressUpdate.
		handler.removeMessages(7);
	}

	private void scheduleHide() {
		// Hide the controls after five seconds
		Message msg = handler.obtainMessage(1);
		handler.removeMessages(1);
		handler.sendMessageDelayed(msg, 5000L);
	}

	private void scheduleProgressUpdate() {
		// Removing first keeps at most one message 7 queued.
		handler.removeMessages(7);
		handler.sendEmptyMessage(7);
	}

	private void applyVideoLayout() {
		if (player != null) {
			// The second argument is always 0.
			player.setVideoLayout(state, 0.0F);
		}
	}

	private void showTip(String text) {
		// Each new tip restarts the one-second timer, so tips shown in quick succession stay until
		// a second after the last one.
		infoText.setText(text);
		infoText.setVisibility(View.VISIBLE);

		// Hide the tip after one second
		Message msg = handler.obtainMessage(6);
		handler.removeMessages(6);
		handler.sendMessageDelayed(msg, 1000L);
	}

}
