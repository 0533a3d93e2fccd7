/*
 * Turns a media host's state callbacks into what the control layer shows: a loading view, sliding
 * title and bottom bars, an error view and a thin progress bar. The constructor inflates and wires
 * the layout. If inflation fails, rootView stays null, most methods return early, and updateState
 * asks the host to close. setMode shows the bars, starts the handler's progress loop and can
 * schedule an automatic hide. updateProgress hides the bars, and the hide path hands the refresh
 * over to the thin-bar loop. The `playing` flag is shared with the handler and the listeners, and
 * it decides which loop keeps reposting. Call setHost before position, seek or click work has any
 * effect.
 */
package com.lanreza.eletube.media.player.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.media.player.subtitle.Subtitle;

import java.util.Formatter;
import java.util.Locale;

/**
 * Controller type 3: a title bar and a bottom bar (play, times, seek bar, scale) that slide in and
 * out, a loading view, a thin progress bar while the bars are hidden, and drag gestures
 * (TouchGestureListener: left half brightness, right half volume, horizontal seek). Message codes
 * of its VideoPlayerControlHandler: 1 hide, 2 progress loop while shown, 3/4 loading on/off, 5 thin bar
 * loop while hidden. Seek bar and thin bar run 0..1000.
 */
public class VideoPlayerControl implements PlayerController, View.OnClickListener {

    static final String TAG = VideoPlayerControl.class.getSimpleName();

    Context context;
    /**
     * Null until setHost; every read of it here is guarded, so a missing host yields 0, -1 or no
     * action.
     */
    PlayerHost host;
    /**
     * Owns the message loops; it holds only a weak reference back to this controller.
     */
    VideoPlayerControlHandler handler;

    /**
     * While true, getPlaybackPosition leaves the views alone and returns 0, and message 2 stops
     * reposting.
     */
    boolean isSeeking;
    /** The bars are shown. */
    boolean playing;
    boolean isAnimating;

    /** Loading view (messages 3 and 4). */
    View controlsView;
    /** Thin progress bar shown while the bars are hidden (message 5). */
    ProgressBar loadingView;
    View topBar;
    View bottomBar;
    /** Gesture info text (brightness, volume, seek). */
    TextView gestureOverlay;
    TextView seekTimeText;

    /**
     * Touch state for the drag gestures; resetGestureState clears the three flags.
     */
    float downX, downY;
    boolean isBrightnessGesture, isVolumeGesture, isSeekGesture;
    /**
     * maxVolume and currentVolume stay 0 when no AudioManager is available, and getVolumeProgress
     * then reports 0.
     */
    int screenHeight, screenWidth, touchSlop, currentBrightness, maxVolume, currentVolume;
    float brightnessLevel, volumeLevel, seekLevel;
    /**
     * seekStartMs is the last position shown by showSeekProgress and is the value commitSeek sends
     * to the host.
     */
    long durationMs, seekStartMs;

    private View rootView;
    private View noNetworkView;
    private ImageView playButton;
    private ImageView scaleButton;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView titleText;
    private AudioManager audioManager;
    /**
     * Shared by every formatTime call; formatTime empties the builder first, so each result holds
     * only its own text.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Every view field stays null if inflation throws, which is why the view-touching methods test
     * rootView first.
     */
    public VideoPlayerControl(Context context) {
        this.context = context;
        handler = new VideoPlayerControlHandler(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Catching here keeps construction from failing; the null rootView then marks the unusable
        // state.
        try {
            rootView = LayoutInflater.from(context).inflate(R.layout.player_video_control_view, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView != null) {
            // Drag gestures are taken on bottom_view, not through handleTouch.
            rootView.findViewById(R.id.bottom_view).setOnTouchListener(new TouchGestureListener(this));
            topBar = rootView.findViewById(R.id.title_part);
            bottomBar = rootView.findViewById(R.id.control_layout);
            controlsView = rootView.findViewById(R.id.loading_layout);
            loadingView = (ProgressBar) rootView.findViewById(R.id.bottom_pb);
            loadingView.setMax(1000);
            gestureOverlay = (TextView) rootView.findViewById(R.id.controller_tis);
            seekTimeText = (TextView) rootView.findViewById(R.id.curr_pos);
            durationText = (TextView) rootView.findViewById(R.id.dur);
            titleText = (TextView) rootView.findViewById(R.id.title);
            playButton = (ImageView) rootView.findViewById(R.id.play_btn);
            scaleButton = (ImageView) rootView.findViewById(R.id.scale_button);
            seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
            noNetworkView = rootView.findViewById(R.id.no_network_view);
            playButton.setOnClickListener(this);
            scaleButton.setOnClickListener(this);
            noNetworkView.setOnClickListener(this);
            // Error, loading and gesture views start hidden until a state callback shows them.
            noNetworkView.setVisibility(View.GONE);
            controlsView.setVisibility(View.GONE);
            gestureOverlay.setVisibility(View.GONE);
        }
    }

    // <<<<<<<<<<<<<<<<<<<<<<<< Helpers used by the listeners and the handler >>>>>>>>>>>>>>>>>>>>>>>>

    /** Refreshes the seek bar, the thin bar and the times; returns the position in ms. */
    static int getPlaybackPosition(VideoPlayerControl c) {
        // While a seek is dragged, the loops do not overwrite the bar the user is moving.
        if (c.host == null || c.isSeeking || c.rootView == null) {
            return 0;
        }
        int pos = c.host.getCurrentTime();
        int dur = c.host.getTotalTime();
        if (dur > 0) {
            // Multiplying as a long avoids int overflow on long videos. For example, pos 90000
            // with dur 360000 gives 250.
            int progress = (int) (1000L * pos / dur);
            c.seekBar.setProgress(progress);
            c.loadingView.setProgress(progress);
        }
        // Scaled by 10 onto the 0..1000 bars, so a value of 45 becomes 450.
        int buffered = c.host.getBufferedTime() * 10;
        c.seekBar.setSecondaryProgress(buffered);
        c.loadingView.setSecondaryProgress(buffered);
        c.seekTimeText.setText(c.formatTime(pos));
        c.durationText.setText(c.formatTime(dur));
        c.updatePlayIcon();
        return pos;
    }

    /**
     * Clears `playing` first, because message 5 reposts only while it is false. It then swaps the
     * bars' loop (2) for the thin bar's loop (5).
     */
    static void onControlsHidden(VideoPlayerControl c) {
        c.playing = false;
        c.handler.removeMessages(2);
        c.handler.sendEmptyMessage(5);
    }

    /**
     * Only marks the bars as shown; no message is sent.
     */
    static void resumeAfterSeek(VideoPlayerControl c) {
        c.playing = true;
    }

    static void resetGestureState(VideoPlayerControl c) {
        c.isBrightnessGesture = false;
        c.isVolumeGesture = false;
        c.isSeekGesture = false;
        if (c.audioManager != null) {
            // Reads the volume back from the system so the next drag starts from the real value.
            c.currentVolume = c.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /** brightness 0..255 for the window; percent for the text. */
    static void showBrightness(VideoPlayerControl c, int brightness, int percent) {
        c.currentBrightness = brightness;
        if (c.context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) c.context).getWindow().getAttributes();
            // Clamped to at least 1 before scaling, so the window is never set to 0. For example,
            // 128 gives about 0.502.
            lp.screenBrightness = Math.max(brightness, 1) / 255.0f;
            ((Activity) c.context).getWindow().setAttributes(lp);
        }
        c.gestureOverlay.setText("Light:" + percent + "%");
    }

    static void setVolume(VideoPlayerControl c, int volume) {
        if (c.audioManager != null) {
            // A flag of 0 changes the volume without the system volume panel.
            c.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            c.currentVolume = volume;
        }
    }

    /** level on the 0..1000 scale. */
    static void showVolumeInfo(VideoPlayerControl c, float level) {
        // For example, level 735 shows "Voice:73%".
        c.gestureOverlay.setText("Voice:" + (int) (level / 10.0f) + "%");
    }

    static void showSeekProgress(VideoPlayerControl c, int duration, long position) {
        // Recorded so that commitSeek later sends the position that was last shown.
        c.seekStartMs = position;
        String text = c.formatTime((int) position) + "/" + c.formatTime(duration);
        c.gestureOverlay.setText(text);
        c.seekTimeText.setText(c.formatTime((int) position));
        if (duration > 0) {
            // For example, position 60000 of duration 240000 puts the bar at 250.
            c.seekBar.setProgress((int) (1000L * position / duration));
        }
    }

    /** Current brightness 0..255: the window's own, else the system setting. */
    static int getBrightnessLevel(VideoPlayerControl c) {
        if (c.context instanceof Activity) {
            float value = ((Activity) c.context).getWindow().getAttributes().screenBrightness;
            // A negative window value means the window follows the system setting, so the code
            // falls back to the system value. If that cannot be read, it uses 128.
            if (value >= 0) {
                c.currentBrightness = (int) (value * 255);
                return c.currentBrightness;
            }
        }
        c.currentBrightness = Settings.System.getInt(c.context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
        return c.currentBrightness;
    }

    /** Volume on the 0..1000 scale. */
    static float getVolumeProgress(VideoPlayerControl c) {
        // The 0 check avoids dividing by zero. For example, volume 5 of 15 gives about 333.3.
        return c.maxVolume == 0 ? 0.0f : c.currentVolume * 1000.0f / c.maxVolume;
    }

    /** Position per-mille of the duration, -1 without a duration. */
    static int getSeekProgress(VideoPlayerControl c) {
        if (c.host == null) {
            return -1;
        }
        int dur = c.host.getTotalTime();
        // For example, 30000 of 120000 gives 250; without a duration it returns -1.
        return dur > 0 ? (int) (1000L * c.host.getCurrentTime() / dur) : -1;
    }

    static long getCurrentPosition(VideoPlayerControl c) {
        return c.host != null ? c.host.getCurrentTime() : 0;
    }

    static void commitSeek(VideoPlayerControl c) {
        if (c.host != null) {
            c.host.seekTo((int) c.seekStartMs);
        }
    }

    long getDuration() {
        return host != null ? host.getTotalTime() : 0;
    }

    String formatTime(int timeMs) {
        // For example, 3725000 ms gives "1:02:05" and 65000 ms gives "01:05"; hours appear only
        // when non-zero.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    void setControllerTimeout(int timeout) {
        // A timeout of 0 shows the bars with no automatic hide.
        setMode(timeout);
    }

    void setControlsEnabled(boolean enabled) {
        if (rootView != null) {
            playButton.setEnabled(enabled);
            seekBar.setEnabled(enabled);
            scaleButton.setEnabled(enabled);
        }
    }

    /**
     * Refreshes the times at once, then shows the bars for 5000 ms.
     */
    void refreshUi() {
        getPlaybackPosition(this);
        setMode(5000);
    }

    private void updatePlayIcon() {
        if (playButton != null) {
            playButton.setImageResource(host != null && host.isPlaying() ? R.drawable.video_pause : R.drawable.video_play);
        }
    }

    /**
     * Animates only on a real change, judged by bottomBar.isShown(), so repeated calls with the
     * same value do nothing.
     */
    private void setBarsVisibility(int visibility) {
        if (rootView == null) {
            return;
        }
        // isShown() is also false while an ancestor is hidden or the view is detached; in that
        // case showing runs again.
        if (visibility == View.VISIBLE && !bottomBar.isShown()) {
            Animation topIn = AnimationUtils.loadAnimation(context, R.anim.in_from_top);
            // Fill-after keeps each bar at the animation's end position.
            topIn.setFillAfter(true);
            topBar.startAnimation(topIn);
            Animation bottomIn = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
            bottomIn.setFillAfter(true);
            bottomIn.setAnimationListener(new FlagAnimationListener(this));
            bottomBar.startAnimation(bottomIn);
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            // Bars and thin bar are exclusive, so the thin-bar loop stops when the bars appear.
            handler.removeMessages(5);
            loadingView.setVisibility(View.INVISIBLE);
        } else if (visibility == View.GONE && bottomBar.isShown()) {
            // Visibility is not changed here; hiding finishes through the listener set on the
            // bottom animation.
            Animation topOut = AnimationUtils.loadAnimation(context, R.anim.out_to_top);
            topOut.setFillAfter(true);
            topBar.startAnimation(topOut);
            Animation bottomOut = AnimationUtils.loadAnimation(context, R.anim.out_to_bottom);
            bottomOut.setFillAfter(true);
            bottomOut.setAnimationListener(new HideViewsAnimationListener(this));
            bottomBar.startAnimation(bottomOut);
        }
    }

    // <<<<<<<<<<<<<<<<<<<<<<<< PlayerController >>>>>>>>>>>>>>>>>>>>>>>>

    @Override
    public boolean handleTouch(MotionEvent event) {
        // Returns false; touch work happens in the listener attached to bottom_view.
        return false;
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean isControlsVisible() {
        return playing;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    /** Paused. */
    @Override
    public void lock() {
        // Hides loading, then shows the bars with no timeout, so they stay up while paused.
        Log.i(TAG, "pauseState");
        refresh();
        updatePlayIcon();
        setMode(0);
    }

    /** Network error view. */
    @Override
    public void onDestroy() {
        // Shows the error view, then hides the bars.
        if (rootView != null) {
            refresh();
            noNetworkView.setVisibility(View.VISIBLE);
            updateProgress();
        }
    }

    /** Shows loading. */
    @Override
    public void onResume() {
        handler.sendEmptyMessage(3);
    }

    /** Preparing. */
    @Override
    public void onStart() {
        if (rootView != null) {
            // The bars are shown before the controls are disabled, because setMode's message 2
            // enables them again.
            setMode(0);
            noNetworkView.setVisibility(View.GONE);
            onResume();
            setControlsEnabled(false);
        }
    }

    /** Playing. */
    @Override
    public void onStop() {
        if (rootView != null) {
            noNetworkView.setVisibility(View.GONE);
            setControlsEnabled(true);
            refresh();
            // Playing keeps the bars for 5000 ms and then hides them through message 1.
            setMode(5000);
        }
    }

    /** Reset: times and bars to zero, loading shown. */
    @Override
    public void pause() {
        // Clears every time and bar before the loading view is shown again.
        if (rootView != null) {
            seekTimeText.setText("00:00");
            durationText.setText("00:00");
            seekBar.setProgress(0);
            loadingView.setProgress(0);
            noNetworkView.setVisibility(View.GONE);
            setMode(0);
            onResume();
        }
    }

    /** Initial state. */
    @Override
    public void play() {
        if (rootView != null) {
            setMode(0);
            onResume();
            noNetworkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        // Clears every pending message, which ends loops 2 and 5 and any pending hide.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setHost(PlayerHost host) {
        this.host = host;
    }

    @Override
    public void setShareVisible(boolean visible) {
    }

    @Override
    public void setMediaSource(Subtitle subtitle) {
    }

    /** 0 (VISIBLE) shows the bars, 8 (GONE) hides them. */
    @Override
    public void setProgress(int visibility) {
        // Any value other than VISIBLE or GONE is ignored.
        if (visibility == View.VISIBLE || visibility == View.GONE) {
            setBarsVisibility(visibility);
        }
    }

    @Override
    public void setSubtitle(String subtitle) {
    }

    @Override
    public void setTimeout(int timeout) {
    }

    @Override
    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /** Buffering: loading shown. */
    @Override
    public void unlock() {
        onResume();
    }

    /** Hides the bars. */
    @Override
    public void updateProgress() {
        // Only acts while the bars are shown. Removing message 2 ends the progress loop before the
        // hide animation starts.
        if (playing) {
            handler.removeMessages(2);
            setBarsVisibility(View.GONE);
            playing = false;
        }
    }

    @Override
    public void updateState() {
        // With no inflated layout, it asks the host to close, passing the two codes.
        if (rootView == null && host != null) {
            host.requestClose(4099, 4353);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
    }

    /** Completed. */
    @Override
    public void onPrepared() {
        // Hides the bars and loading, then shows the play icon.
        updateProgress();
        refresh();
        updatePlayIcon();
    }

    /** Shows the bars; hides them after mode ms unless mode is 0. */
    @Override
    public void setMode(int mode) {
        if (rootView == null) {
            return;
        }
        // The position is refreshed here only when the bars were hidden; while they are shown,
        // loop 2 keeps it fresh.
        if (!playing) {
            getPlaybackPosition(this);
        }
        setBarsVisibility(View.VISIBLE);
        playing = true;
        handler.sendEmptyMessage(2);
        if (mode != 0) {
            // A newer timeout replaces the older one. For example, setMode(5000) at 0 ms followed
            // by setMode(5000) at 3000 ms hides at 8000 ms.
            handler.removeMessages(1);
            handler.sendMessageDelayed(handler.obtainMessage(1), mode);
        }
    }

    @Override
    public int getState() {
        // Reports VISIBLE when there is no bottom bar.
        return bottomBar != null ? bottomBar.getVisibility() : View.VISIBLE;
    }

    @Override
    public void getPosition() {
        setMode(5000);
    }

    /** Seek running: loading shown. */
    @Override
    public void showLoading() {
        onResume();
    }

    /** Error. */
    @Override
    public void hideLoading() {
        refresh();
        setControlsEnabled(true);
        updatePlayIcon();
    }

    @Override
    public void onError() {
        refresh();
    }

    /** Hides loading. */
    @Override
    public void refresh() {
        handler.sendEmptyMessage(4);
    }

    @Override
    public void setPlaying(boolean show) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks do nothing without a host.
        if (host == null) {
            return;
        }
        if (id == R.id.play_btn) {
            host.onPlayClick(v);
            setMode(5000);
        } else if (id == R.id.scale_button) {
            host.onScaleClick(v);
        } else if (id == R.id.no_network_view) {
            noNetworkView.setVisibility(View.GONE);
            host.onRetryClick(v);
        }
        // Called for every click after the specific handling, including ids not matched above.
        host.onControlClick(v);
    }
}
