/*
 * Default on-screen controller. It inflates a layout holding a title, play button, seek bar, time
 * labels, a thin bottom progress bar, a loading overlay and a no-network view, and drives them
 * from a PlayerHost. Timed work runs through DefaultControllerHandler messages: 1 hides the
 * controls, 2 shows them and refreshes the seek bar each second, 3 and 4 show and hide loading,
 * and 5 updates the bottom bar each second while the controls are hidden. The helper listeners
 * read and write this class's package-private fields (animating, seeking, controlsShown, player).
 * Work that needs the host is skipped until setHost runs.
 */
package com.lanreza.eletube.media.player.controller;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.media.player.subtitle.Subtitle;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.media.player.util.ToastUtil;

import java.util.Formatter;
import java.util.Locale;

public class DefaultController implements View.OnClickListener, PlayerController {

    static final String TAG = DefaultController.class.getSimpleName();
    private Context context;
    private View rootView;
    /**
     * True while a show or hide animation runs. ControllerTouchListener ignores presses while it
     * is set.
     */
    boolean animating;
    private FrameLayout bottomView;
    private View noNetworkView;
    ImageView playButton;
    private SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * True while the user drags the seek bar. refreshProgress and the message-2 loop skip their
     * updates while it is set.
     */
    boolean seeking;
    View controlLayout;
    View loadingLayout;
    TextView titleText;
    TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView scaleButton;
    ProgressBar bottomProgress;
    PlayerHost player;
    /**
     * Whether the title takes part in showing and hiding. updateState sets it from the host's
     * full-screen flag.
     */
    boolean showTitle;
    /**
     * Logical shown state, set by setMode and cleared by updateProgress. During the hide animation
     * it is already false while the views are still visible.
     */
    boolean controlsShown;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private View.OnTouchListener touchListener;
    DefaultControllerHandler handler;

    public DefaultController(Context context) {
        showTitle = true;
        touchListener = new ControllerTouchListener(this);
        seekListener = new SeekBarListener(this);
        animating = false;
        this.context = context;
        Log.i(TAG, "onCreate");
        handler = new DefaultControllerHandler(this);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // A failed inflation, including OutOfMemoryError, is caught and leaves rootView null.
            // Every view lookup below is then skipped, and updateState asks the host to close.
            rootView = inflater.inflate(R.layout.player_default_controller_view, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        if (rootView != null) {
            bottomView = (FrameLayout) rootView.findViewById(R.id.bottom_view);
            bottomView.setFocusable(true);
            bottomView.setFocusableInTouchMode(true);
            bottomView.requestFocus();
            bottomView.setOnTouchListener(touchListener);
            playButton = (ImageView) rootView.findViewById(R.id.play_btn);
            playButton.setOnClickListener(this);
            // The tag records which icon is shown, 0 for play and 1 for pause. showPlayIcon and
            // showPauseIcon compare against it to avoid setting the same image again.
            playButton.setTag(Integer.valueOf(0));
            View controlView = rootView;
            Log.i(TAG, "initControllerView");
            controlLayout = controlView.findViewById(R.id.control_layout);
            loadingLayout = controlView.findViewById(R.id.loading_layout);
            durationText = (TextView) controlView.findViewById(R.id.dur);
            scaleButton = (ImageView) controlView.findViewById(R.id.scale_button);
            scaleButton.setVisibility(View.VISIBLE);
            scaleButton.requestFocus();
            scaleButton.setOnClickListener(this);
            seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
            if (seekBar != null) {
                if (seekBar instanceof SeekBar)
                    seekBar.setOnSeekBarChangeListener(seekListener);
                // The seek bar and the bottom bar both use a 0–1000 scale, which refreshProgress
                // and message 5 fill from position over duration.
                seekBar.setMax(1000);
            }
            currentTimeText = (TextView) controlView.findViewById(R.id.curr_pos);
            titleText = (TextView) controlView.findViewById(R.id.title);
            formatBuilder = new StringBuilder();
            formatter = new Formatter(formatBuilder, Locale.getDefault());
            bottomProgress = (ProgressBar) controlView.findViewById(R.id.bottom_pb);
            bottomProgress.setMax(1000);
            // Any exception from the first show is swallowed so that construction can finish and
            // the no-network view still gets wired up.
            try {
                setControlsVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            noNetworkView = rootView.findViewById(R.id.no_network_view);
            noNetworkView.setOnClickListener(this);
            noNetworkView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    final void scheduleProgressUpdate() {
        if (handler != null)
            handler.sendEmptyMessage(5);
    }

    private void cancelProgressUpdate() {
        if (handler != null)
            handler.removeMessages(5);
        if (bottomProgress != null)
            bottomProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Formats milliseconds as h:mm:ss when there is at least one hour, and as mm:ss otherwise. For
     * example, 3725000 gives 1:02:05 and 65000 gives 01:05. The shared builder is cleared first
     * because the Formatter appends to it.
     */
    final String formatTime(int timeMillis) {
        int totalSecond = timeMillis / 1000;
        int second = totalSecond % 60;
        int minute = (totalSecond / 60) % 60;
        int hour = totalSecond / 3600;
        formatBuilder.setLength(0);
        return hour > 0 ? formatter.format("%d:%02d:%02d", new Object[]{Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second)}).toString() : formatter.format("%02d:%02d", new Object[]{Integer.valueOf(minute), Integer.valueOf(second)}).toString();
    }

    private void showPauseIcon() {
        if (playButton != null) {
            Object oState = playButton.getTag();
            if (oState != null && oState instanceof Integer && ((Integer) oState).intValue() != 1) {
                playButton.setImageResource(R.drawable.video_pause);
                playButton.setTag(Integer.valueOf(1));
            }
        }
    }

    private void showPlayIcon() {
        if (playButton != null) {
            Object oState = playButton.getTag();
            if (oState != null && oState instanceof Integer && ((Integer) oState).intValue() != 0) {
                playButton.setImageResource(R.drawable.video_play);
                playButton.setTag(Integer.valueOf(0));
            }
        }
    }

    /**
     * Returns the position in milliseconds, which message 2 uses to line up its next tick. It
     * returns 0 and changes nothing when there is no host or a drag is in progress. For example,
     * pos 30000 with dur 120000 sets progress to 250.
     */
    final int refreshProgress() {
        int pos = 0;
        if (player != null && !seeking) {
            pos = player.getCurrentTime();
            int dur = player.getTotalTime();
            if (seekBar != null) {
                if (dur > 0) {
                    // Long arithmetic is needed because 1000 * pos would overflow an int past
                    // 2147483 ms, about 36 minutes.
                    long seekPos = 1000L * (long) pos / (long) dur;
                    seekBar.setProgress((int) seekPos);
                }
                int percent = player.getBufferedTime();
                // The buffered value is scaled by 10, so 0–100 fills the 0–1000 secondary bar.
                seekBar.setSecondaryProgress(percent * 10);
            }
            if (durationText != null)
                durationText.setText(formatTime(dur));
            if (currentTimeText != null)
                currentTimeText.setText(formatTime(pos));
        }
        return pos;
    }

    public final void hide() {

    }

    public final boolean isShowing() {
        return false;
    }

    public final void updatePlayIcon() {
        if (player != null && player.isPlaying())
            showPauseIcon();
        else
            showPlayIcon();
    }

    /**
     * Shows the controls and schedules the hide. Progress is refreshed first only when the
     * controls were hidden. Message 2 shows the controls and starts the per-second loop, and
     * message 1 hides them after timeout ms. With a timeout of 0 nothing is scheduled, and an
     * earlier pending hide is left in place.
     */
    public final void setMode(int timeout) {
        if (!controlsShown)
            refreshProgress();
        updatePlayIcon();
        controlsShown = true;
        handler.sendEmptyMessage(2);
        Message msg = handler.obtainMessage(1);
        if (timeout != 0) {
            // Removing the pending hide first makes each call restart the countdown instead of
            // stacking hides.
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public final void setHost(PlayerHost player) {
        this.player = player;
    }

    public final void setMediaSource(Subtitle media) {

    }

    public final void setTitle(String title) {
        titleText.setText(title);
    }

    public final void setShareVisible(boolean visible) {

    }

    public final boolean handleTouch(MotionEvent event) {
        return false;
    }

    public final View getView() {
        return rootView;
    }

    /**
     * Runs after setHost. Without a view it asks the host to close with fixed codes. Otherwise the
     * title is hidden when the host is not full screen, and it then stays out of later show and
     * hide animations.
     */
    public final void updateState() {
        if (rootView == null) {
            if (player != null)
                player.requestClose(4099, 4353);
        } else {
            if (player != null)
                showTitle = player.isFullScreen();
            if (!showTitle && titleText != null)
                titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a state method by code: 0 play, 1 and 2 onStart, 3 onStop, 4 lock plus a five-second
     * show, 5 onPrepared, 6 hideLoading. Any other code does nothing.
     */
    public final void setTimeout(int timeout) {
        switch (timeout) {
            case 0:
                play();
                break;
            case 1:
            case 2:
                onStart();
                break;
            case 3:
                onStop();
                break;
            case 4:
                lock();
                setMode(5000);
                break;
            case 5:
                onPrepared();
                break;
            case 6:
                hideLoading();
                break;
        }
    }

    public final void setSubtitle(String subtitle) {

    }

    public final void setFullScreen(boolean fullScreen) {

    }

    /**
     * Shows the loading overlay through message 3.
     */
    public final void onResume() {
        Log.i(TAG, "showLoading");
        handler.sendEmptyMessage(3);
    }

    public final void setProgress(int progress) {

    }

    public final void setPlaying(boolean playing) {

    }

    /**
     * Hides the controls. It stops the show loop (message 2) and starts the hide animation, and it
     * does nothing when the controls are already logically hidden.
     */
    public final void updateProgress() {
        if (controlsShown) {
            handler.removeMessages(2);
            try {
                setControlsVisibility(View.GONE);
            } catch (Exception e) {
            }
            controlsShown = false;
        }
    }

    /**
     * Below API 14 the visibility switches immediately. Otherwise showing and hiding are animated,
     * and each runs only if the layout is not already in the target state, so repeated calls do
     * not restart the animation.
     */
    public final void setControlsVisibility(int visibility) {
        Log.i(TAG, "setVisibility");
        if (Build.VERSION.SDK_INT < 14) {
            if (showTitle)
                titleText.setVisibility(visibility);
            controlLayout.setVisibility(visibility);
            playButton.setVisibility(visibility);
            // The bottom-bar loop runs only while the controls are hidden, so showing cancels it
            // and hiding starts it.
            if (visibility == View.VISIBLE)
                cancelProgressUpdate();
            else
                scheduleProgressUpdate();
            return;
        }
        // isShown also checks ancestors, so the show runs whenever the layout or any parent is not
        // visible.
        if (visibility == View.VISIBLE && !controlLayout.isShown()) {
            if (showTitle) {
                Animation topIn = AnimationUtils.loadAnimation(context, R.anim.in_from_top);
                topIn.setFillAfter(true);
                titleText.startAnimation(topIn);
            }
            Animation bottomIn = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
            bottomIn.setFillAfter(true);
            bottomIn.setAnimationListener(new ShowAnimationListener(this));
            controlLayout.startAnimation(bottomIn);
            if (showTitle)
                titleText.setVisibility(visibility);
            controlLayout.setVisibility(visibility);
            playButton.setVisibility(visibility);
            cancelProgressUpdate();
        } else if (visibility == View.GONE && controlLayout.isShown()) {
            if (showTitle) {
                Animation topOut = AnimationUtils.loadAnimation(context, R.anim.out_to_top);
                topOut.setFillAfter(true);
                titleText.startAnimation(topOut);
            }
            Animation bottomOut = AnimationUtils.loadAnimation(context, R.anim.out_to_bottom);
            bottomOut.setFillAfter(true);
            bottomOut.setAnimationListener(new HideAnimationListener(this));
            controlLayout.startAnimation(bottomOut);
        }
    }

    /**
     * Disabled controls are enabled again by every message-2 tick, by hideLoading and by onStop.
     */
    public final void setControlsEnabled(boolean enabled) {
        titleText.setEnabled(enabled);
        controlLayout.setEnabled(enabled);
        if (playButton != null)
            playButton.setEnabled(enabled);
        if (seekBar != null)
            seekBar.setEnabled(enabled);
        if (scaleButton != null)
            scaleButton.setEnabled(enabled);
    }

    public final boolean isControlsVisible() {
        return controlsShown;
    }

    /**
     * No-network look: hides loading and the controls, shows the retry view and play button, and
     * shows a toast when the network is unavailable.
     */
    public final void onDestroy() {
        if (!AppUtils.isNetworkAvailable(context))
            ToastUtil.showToast(context, context.getString(R.string.network_error));
        refresh();
        noNetworkView.setVisibility(View.VISIBLE);
        updateProgress();
        playButton.setVisibility(View.VISIBLE);
    }

    public final void refresh() {
        handler.sendEmptyMessage(4);
    }

    public final void getPosition() {
        setMode(5000);
    }

    public final void release() {

    }

    /**
     * Returns the control layout's visibility constant.
     */
    public final int getState() {
        return controlLayout.getVisibility();
    }

    /**
     * A scale click disables the controls before the host handles it, and a later message-2 tick
     * enables them again. A play click lets the host act first, then shows the controls for five
     * seconds. A tap on the no-network view retries only when the network is available, and
     * otherwise shows the error toast again.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.scale_button) {
            setControlsEnabled(false);
            if (player != null)
                player.onScaleClick(view);
        } else if (id == R.id.play_btn) {
            if (player != null)
                player.onPlayClick(view);
            setMode(5000);
        } else if (id == R.id.no_network_view) {
            if (AppUtils.isNetworkAvailable(context)) {
                if (player != null)
                    player.onRetryClick(view);
            } else {
                ToastUtil.showToast(context, context.getString(R.string.network_error));
            }
        }
    }

    /**
     * Returns to the empty state: times read 00:00, both bars are zero, and the play icon is set
     * but the button hidden. The controls and the loading overlay are shown.
     */
    public final void pause() {
        Log.i(TAG, "reset");
        currentTimeText.setText("00:00");
        durationText.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        showPlayIcon();
        playButton.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        try {
            setControlsVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        onResume();
    }

    /**
     * Initial look: controls and loading shown, with the retry view and play button hidden.
     */
    public final void play() {
        Log.i(TAG, "initState");
        try {
            setControlsVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        onResume();
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    /**
     * Preparing look: like the initial look, but the controls are disabled until a later tick or
     * state enables them.
     */
    public final void onStart() {
        Log.i(TAG, "prepareState");
        try {
            setControlsVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        onResume();
        setControlsEnabled(false);
    }

    /**
     * Playing look: pause icon, controls enabled, loading hidden, and controls shown for five
     * seconds with the per-second loop running.
     */
    public final void onStop() {
        Log.i(TAG, "playingState");
        showPauseIcon();
        noNetworkView.setVisibility(View.GONE);
        setControlsEnabled(true);
        refresh();
        setMode(5000);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Paused look: play button visible with the play icon, and loading hidden. The controls'
     * visibility is left as it was.
     */
    public final void lock() {
        Log.i(TAG, "pauseState");
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        showPlayIcon();
        refresh();
    }

    public final void unlock() {
        Log.i(TAG, "progressSeekPlayState");
        onResume();
    }

    public final void showLoading() {
        refresh();
    }

    /**
     * Shows the play button with the play icon, enables the controls and hides loading, with a
     * toast when the network is unavailable.
     */
    public final void hideLoading() {
        refresh();
        if (!AppUtils.isNetworkAvailable(context))
            ToastUtil.showToast(context, context.getString(R.string.network_error));
        setControlsEnabled(true);
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        showPlayIcon();
    }

    /**
     * Hides the controls and loading and leaves the play button visible.
     */
    public final void onPrepared() {
        updateProgress();
        refresh();
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
    }

    public final void onError() {
        refresh();
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Always false, so ControllerProxy.isPlayingNow is false while this controller is in use.
     */
    @Override
    public boolean isLocked() {
        return false;
    }
}
