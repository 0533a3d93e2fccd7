/*
 * Plays one source in a FrameLayout whose bottom child is the video surface, with a controller
 * overlay driven through the proxy. Callers configure the URL, title, flags and listeners, then
 * call startPlayback, which builds the engine on first use and opens the source; setVideoPath
 * opens without that check. Engine events and user actions pass through StatusReporter into the
 * state machine, and the enter and seekWhile methods are the per-state hooks that redraw the
 * controls and drive the video view. The controller reaches back through the private Host, which
 * reads times and flags from this player and forwards clicks to the listeners set here.
 * pendingSeek, resumeOnEvent and displayMode carry intent between these calls: the target of a
 * seek, whether a pause came from pause(), and whether to stop in the paused state once prepared.
 */
package com.lanreza.eletube.media.player;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.controller.ControllerProxy;
import com.lanreza.eletube.media.player.controller.PlayerHost;
import com.lanreza.eletube.media.player.engine.BufferingListener;
import com.lanreza.eletube.media.player.engine.CompletionListener;
import com.lanreza.eletube.media.player.engine.ErrorListener;
import com.lanreza.eletube.media.player.engine.InfoListener;
import com.lanreza.eletube.media.player.engine.PlayerBackend;
import com.lanreza.eletube.media.player.engine.PlayerFactory;
import com.lanreza.eletube.media.player.engine.PreparedListener;
import com.lanreza.eletube.media.player.engine.VideoSizeListener;
import com.lanreza.eletube.media.player.state.StateMachine;
import com.lanreza.eletube.media.player.subtitle.Subtitle;
import com.lanreza.eletube.media.player.subtitle.SubtitleListener;
import com.lanreza.eletube.media.player.subtitle.SubtitleLoader;
import com.lanreza.eletube.media.player.view.PlayerVideoView;
import com.lanreza.eletube.share.VitamioHelper;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.ApolloUtils;

/**
 * The player view. It owns the engine (PlayerFactory), the video surface (view.PlayerVideoView),
 * the state machine, the controller overlay (ControllerProxy, delegate = this player's host) and
 * the subtitles (SubtitleLoader), and calls back into a PlayerControl.
 *
 * Play states (StateMachine indexes): 0 idle, 1 preparing, 2 buffering, 3 playing, 4 paused,
 * 5 completed, 6 error.
 */
public class MutiCoreMediaPlayer extends FrameLayout implements com.lanreza.eletube.media.player.view.PlayerControl {
    static String TAG = MutiCoreMediaPlayer.class.getSimpleName();

    // State-machine messages, named after the transitions they cause.
    static final int MSG_STOP = 16777217;
    static final int MSG_PLAY = 16777218;
    static final int MSG_OPEN = 16777220;
    static final int MSG_PREPARE_ERROR = 16777221;
    static final int MSG_PREPARED = 16777224;
    static final int MSG_SEEK = 16777232;
    static final int MSG_ERROR = 16777233;
    static final int MSG_COMPLETE = 16777234;
    static final int MSG_RESUME = 16777236;
    static final int MSG_PAUSE = 16777237;
    static final int MSG_SEEK_DONE = 16777240;
    static final int MSG_BUFFERED = 16777249;

    static final int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_BUFFERING = 2, STATE_PLAYING = 3,
            STATE_PAUSED = 4, STATE_COMPLETED = 5, STATE_ERROR = 6;

    /** What a player asks of its owner beyond PlayerControl: progress updates and subtitles. */
    interface PlayerCallback {
        void onUpdate();

        void onReady(Subtitle subtitle);
    }

    /** Receives the engine status codes and feeds them to the state machine. */
    final class StatusReporter {
        /**
         * Remaps only the error code; every other code goes to the state machine unchanged.
         * Example: an error while preparing (state 1) is sent as MSG_PREPARE_ERROR, an error while
         * paused (state 4) sets state 6 directly without a message, and an error while playing
         * (state 3) is passed on as MSG_ERROR.
         */
        final void reportStatus(int code) {
            int state = stateMachine.getState();
            // Only the playing state handles the plain error code; elsewhere an error still ends
            // in the error state.
            if (code == MSG_ERROR && state == STATE_PREPARING) {
                stateMachine.handleMessage(MSG_PREPARE_ERROR);
            } else if (code == MSG_ERROR && state != STATE_PLAYING) {
                stateMachine.setState(STATE_ERROR);
            } else {
                stateMachine.handleMessage(code);
            }
        }
    }

    PreparedListener onPreparedListener;
    ErrorListener onErrorListener;
    CompletionListener onCompletionListener;
    StatusReporter statusReporter;
    /**
     * Receives messages 8, 9 and 16 from this class; setSubtitle's callback uses a null check
     * before sending, and release clears every message queued on it.
     */
    PlayerHandler handler;
    View playerView;
    PlayerCallback playerCallback;
    /**
     * The last parsed subtitle. setSubtitle sets it to null before loading, so an empty path or a
     * load still in progress leaves no subtitle here.
     */
    Subtitle currentSource;

    private final Context context;
    private final StateMachine stateMachine;
    private final ControllerProxy proxy;
    private final Host host = new Host();
    private PlayerVideoView videoView;
    private PlayerBackend engine;
    private PlayerControl playerControl;
    private PreparedCallback preparedCallback;
    private ErrorCallback errorCallback;
    private CompletionCallback completionCallback;

    private PlayerStartListener playListener;
    private PlayerPauseListener pauseListener;
    private SeekListener seekListener;
    private View.OnClickListener clickListener;
    private View.OnClickListener backClickListener;
    private View.OnClickListener scaleClickListener;
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener pauseClickListener;

    private String url;
    private String title;
    /**
     * Only the exact string "online" enables the network-error view in showStateUi; any other
     * non-null value is handled like "local".
     */
    private String sourceType = "local";
    /**
     * Passed to the video view on every open. togglePlay overwrites it with the current position
     * before reopening after an error or from idle.
     */
    private int resumePosition;
    private int decodeMode = 0;
    private int controllerType = -1;
    /**
     * The state to settle in once prepared. It starts at 3, applyPlayMode can only lower it to 4,
     * and only setDisplayMode raises it again.
     */
    private int displayMode = STATE_PLAYING;
    private int playerHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * The last engine buffering update, kept as a percentage and returned unchanged by
     * Host.getBufferedTime.
     */
    private int bufferPercent;
    /**
     * Written by Host.seekTo before the state machine is told, so whichever seek hook runs next
     * reads the new target through doSeek.
     */
    private int pendingSeek;
    private boolean showVideoList;
    private boolean canDownload;
    private boolean canShare;
    /**
     * True only after pause() and cleared by togglePlay and resume(), so a user's play or pause is
     * never undone by shouldResume.
     */
    private boolean resumeOnEvent;

    public MutiCoreMediaPlayer(Context context) {
        super(context);
        this.context = context;
        handler = new PlayerHandler(this);
        stateMachine = new StateMachine(this);
        statusReporter = new StatusReporter();
        proxy = new ControllerProxy(context);
        proxy.setDelegate(host);
        // onUpdate pushes the stored button flags and the host's video type into the current
        // controller. switchScreenMode and startPlayback call it so a controller gets these values
        // whether it was built before or after the setters ran.
        playerCallback = new PlayerCallback() {
            @Override
            public void onUpdate() {
                proxy.setHoldOn(canDownload);
                proxy.setShareVisible(canShare);
                proxy.setFullscreen(showVideoList);
                proxy.setCurrentSpeed(host.getVideoType());
            }

            @Override
            public void onReady(Subtitle subtitle) {
                proxy.setMediaInfo(subtitle);
            }
        };
        // Fully opaque black shows around the video when the surface is smaller than the frame.
        setBackgroundColor(0xFF000000);
    }

    // <<<<<<<<<<<<<<<<<<<<<<<< Set-up >>>>>>>>>>>>>>>>>>>>>>>>

    public final void initialize() {
        initViews();
        initPlayer();
    }

    public final void initViews() {
        // Idempotent: the surface is created and added once. Index 0 puts it under every child
        // added later, so the controls draw on top.
        if (videoView == null) {
            videoView = new PlayerVideoView(context);
            playerView = videoView;
            addView(videoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Builds the engine for the decode mode: 1 Vitamio once its plugin is installed; when its plugin
     * can't be loaded, Apollo where this CPU has it; otherwise the system player.
     */
    public final void initPlayer() {
        initViews();
        // Stops the view before releasing the old engine, so the view is not left playing from a
        // released backend when decodeMode changes.
        if (engine != null) {
            videoView.stopPlayback();
            engine.release();
            engine = null;
        }
        PlayerFactory factory = PlayerFactory.getInstance();
        if (decodeMode == 1) {
            engine = factory.createVitamioPlayer(context);
        }
        // decodeMode 0 skips both alternatives and goes straight to the system player. With mode 1
        // and a null Vitamio result, Apollo is tried next, and the system player is the last
        // fallback.
        if (engine == null && decodeMode != 0 && ApolloUtils.isApolloAvailable()) {
            engine = factory.createApolloPlayer(context);
        }
        if (engine == null) {
            engine = factory.createSystemPlayer();
        }
        preparedCallback = new PreparedCallback(this);
        errorCallback = new ErrorCallback(this);
        completionCallback = new CompletionCallback(this);
        engine.setErrorListener(errorCallback);
        // The state machine hears of completion first, then the completion callback runs with the
        // same backend.
        engine.setCompletionListener(new CompletionListener() {
            @Override
            public void onCompletion(PlayerBackend backend) {
                statusReporter.reportStatus(MSG_COMPLETE);
                completionCallback.onCompletion(backend);
            }
        });
        engine.setInfoListener(new InfoListener() {
            @Override
            public boolean onInfo(int what) {
                // Guards a late callback arriving after release has set the engine to null. It
                // always returns false, whether or not it showed or hid the loading view.
                if (engine == null) {
                    return false;
                }
                if (what == engine.getBufferingStartCode()) {
                    proxy.showLoadingView();
                } else if (what == engine.getBufferingEndCode()) {
                    proxy.hideLoading();
                }
                return false;
            }
        });
        engine.setBufferingListener(new BufferingListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                bufferPercent = percent;
            }
        });
        engine.setVideoSizeListener(new VideoSizeListener() {
            @Override
            public void onVideoSizeChanged(PlayerBackend backend, int width, int height) {
                if (videoView != null) {
                    videoView.setVideoSize(width, height);
                }
            }
        });
        // Binds the new engine and the shared callbacks to the surface; release later unbinds it
        // by passing a null engine.
        videoView.setPlayer(engine, this, preparedCallback, errorCallback);
    }

    /** Full-player controls (NewPlayerActivity). */
    public final void setupControls() {
        switchScreenMode(1);
    }

    /**
     * 0 inline controls (DefaultController), 1 full-screen controls (FullscreenController).
     */
    public final void switchScreenMode(int mode) {
        // Any mode but 1 is treated as 0. The controller is rebuilt only when the type actually
        // changes, so repeated calls just reapply height and content.
        int type = mode == 1 ? 1 : 0;
        if (type != controllerType) {
            proxy.clearFlags();
            controllerType = type;
            proxy.createController(type, this);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Full-screen always fills the parent. Inline mode uses playerHeight, which defaults to
        // MATCH_PARENT until setPlayerHeight is called.
        int height = type == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : playerHeight;
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            lp.height = height;
            setLayoutParams(lp);
        }
        // Title, button flags and any parsed subtitle are pushed again so a newly created
        // controller shows the same content as the old one.
        if (title != null) {
            proxy.setTitle(title);
        }
        playerCallback.onUpdate();
        if (currentSource != null) {
            proxy.setMediaInfo(currentSource);
        }
    }

    public final void setPlayerHeight(int height) {
        playerHeight = height;
        // In full-screen the height is only stored, and switchScreenMode applies it on the next
        // switch to mode 0.
        if (controllerType != 1) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) {
                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            } else {
                lp.height = height;
                setLayoutParams(lp);
            }
        }
    }

    public final void setPlayerControl(PlayerControl control) {
        this.playerControl = control;
    }

    public final void setOnPreparedListener(PreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public final void setOnErrorListener(ErrorListener listener) {
        this.onErrorListener = listener;
    }

    public final void setOnCompletionListener(CompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public final void setOnPlayListener(PlayerStartListener listener) {
        this.playListener = listener;
    }

    public final void setOnPauseListener(PlayerPauseListener listener) {
        this.pauseListener = listener;
    }

    /**
     * Sets the same field as setOnPauseListener, so whichever of the two is called last wins.
     */
    public final void setPlayerPauseListener(PlayerPauseListener listener) {
        this.pauseListener = listener;
    }

    public final void setOnSeekListener(SeekListener listener) {
        this.seekListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        // The same listener also receives every control click through Host.onControlClick, not
        // only taps on the frame.
        super.setOnClickListener(listener);
    }

    public final void setOnBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
    }

    public final void setOnScaleClickListener(View.OnClickListener listener) {
        this.scaleClickListener = listener;
    }

    public final void setOnDownloadClickListener(View.OnClickListener listener) {
        this.downloadClickListener = listener;
    }

    public final void setOnMenuClickListener(View.OnClickListener listener) {
        this.menuClickListener = listener;
    }

    public final void setOnPauseClickListener(View.OnClickListener listener) {
        this.pauseClickListener = listener;
    }

    /** The play URL, from the activity's PlayerController. */
    public final void setPlayUrl(String playUrl) {
        this.url = playUrl;
    }

    /** The title shown in the controls. */
    public final void setVideoTitle(String videoTitle) {
        this.title = videoTitle;
        proxy.setTitle(videoTitle);
    }

    /** "online" or "local": an error on an online source without network shows the retry view. */
    public final void setSourceType(String type) {
        // A null type keeps the previous value, "local" by default.
        if (type != null) {
            this.sourceType = type;
        }
    }

    /** Whether the video-list button shows. */
    public final void setShowVideoList(boolean show) {
        this.showVideoList = show;
        proxy.setFullscreen(show);
    }

    /** Whether the download button shows. */
    public final void setCanDownload(boolean show) {
        this.canDownload = show;
        proxy.setHoldOn(show);
    }

    /** Whether the share button shows. */
    public final void setCanShare(boolean show) {
        this.canShare = show;
        proxy.setShareVisible(show);
    }

    /** The play state to reach once prepared: 3 plays at once, 4 stays paused. */
    public final void setDisplayMode(int state) {
        this.displayMode = state;
    }

    /** Resume position in ms. */
    public final void setResumePosition(int resumeMs) {
        this.resumePosition = resumeMs;
    }

    /** Video type of the current source: enables the seek bar for type 0. */
    public final void setVideoType(int videoType) {
        proxy.setCurrentSpeed(videoType);
    }

    /** Plays as soon as prepared unless the host forbids auto-play. */
    public final void applyPlayMode() {
        // With no PlayerControl set, displayMode is left as it is.
        if (playerControl != null && !playerControl.isAutoPlay()) {
            displayMode = STATE_PAUSED;
        }
    }

    /** Picks the engine: Vitamio once its plugin is installed, otherwise the system player. */
    public final void applyDecodeMode() {
        // Rebuilds the engine only when the mode changes or there is none yet. Example: Vitamio
        // becomes initialized while decodeMode is 0, so mode 1 differs and initPlayer swaps
        // engines.
        int mode = VitamioHelper.isInitialized(context) ? 1 : 0;
        if (mode != decodeMode || engine == null) {
            decodeMode = mode;
            initPlayer();
        }
    }

    public final void applyScreenMode() {
        if (videoView != null) {
            // Reapplies the current layout mode, so the surface resizes under the new screen size.
            videoView.setLayoutMode(videoView.getLayoutMode());
        }
    }

    public final void applyRotation() {
        updateDisplay();
    }

    public final void setSubtitle(String path, String format, String encoding) {
        currentSource = null;
        if (path == null || path.length() == 0) {
            return;
        }
        // Parsing runs on the loader's own thread. Before posting message 16 the callback removes
        // any queued 16, so at most one is pending.
        new SubtitleLoader(context, path, format, encoding, new SubtitleListener() {
            @Override
            public void onSubtitleParsed(Subtitle subtitle) {
                currentSource = subtitle;
                if (handler != null) {
                    handler.removeMessages(16);
                    handler.sendEmptyMessage(16);
                }
            }
        }).start();
    }

    // <<<<<<<<<<<<<<<<<<<<<<<< Playback >>>>>>>>>>>>>>>>>>>>>>>>

    public final void startPlayback() {
        // The engine is built lazily, so playback can begin without a prior call to initialize.
        if (engine == null) {
            initialize();
        }
        playerCallback.onUpdate();
        openSource();
    }

    public final void playFrom(String playUrl, int resumeMs) {
        this.url = playUrl;
        this.resumePosition = resumeMs;
        startPlayback();
    }

    public final void setVideoPath(String playUrl, int resumeMs) {
        this.url = playUrl;
        this.resumePosition = resumeMs;
        openSource();
    }

    private void openSource() {
        // Without a URL or surface nothing happens, not even a state change.
        if (url == null || videoView == null) {
            return;
        }
        // A new source: times, subtitles and the CC button start over.
        proxy.resetState();
        int state = stateMachine.getState();
        // A source opened while preparing or buffering resets the state to preparing directly. In
        // any other state MSG_OPEN goes through the state machine, so the open is handled per
        // state.
        if (state == STATE_PREPARING || state == STATE_BUFFERING) {
            stateMachine.setState(STATE_PREPARING);
        } else {
            statusReporter.reportStatus(MSG_OPEN);
        }
        // Message 8 is queued before the path is handed to the view.
        handler.sendEmptyMessage(8);
        videoView.setVideoPath(url, resumePosition);
    }

    /** Play/pause toggle from the controls; from error it retries, from completed it replays. */
    final void togglePlay() {
        resumeOnEvent = false;
        // States 1 (preparing) and 2 (buffering) ignore the toggle. Error and idle reopen the same
        // URL from the current position rather than from the old resume point.
        switch (stateMachine.getState()) {
            case STATE_PLAYING:
                statusReporter.reportStatus(MSG_PAUSE);
                break;
            case STATE_PAUSED:
                statusReporter.reportStatus(MSG_RESUME);
                break;
            case STATE_COMPLETED:
                statusReporter.reportStatus(MSG_PLAY);
                break;
            case STATE_ERROR:
            case STATE_IDLE:
                resumePosition = videoView != null ? videoView.getCurrentPosition() : resumePosition;
                openSource();
                break;
            default:
                break;
        }
    }

    @Override
    public final void pause() {
        int state = stateMachine.getState();
        // Paused, completed, idle and error states are left alone, and resumeOnEvent stays
        // unchanged for them.
        if (state == STATE_PLAYING || state == STATE_PREPARING) {
            resumeOnEvent = true;
            statusReporter.reportStatus(MSG_PAUSE);
        }
    }

    public final void resume() {
        resumeOnEvent = false;
        if (stateMachine.getState() == STATE_PAUSED) {
            statusReporter.reportStatus(MSG_RESUME);
        }
    }

    @Override
    public final void start() {
        // From playing it only restarts the view's playback without a state change. From idle,
        // preparing, buffering or error it does nothing.
        int state = stateMachine.getState();
        if (state == STATE_PAUSED) {
            resume();
        } else if (state == STATE_COMPLETED) {
            statusReporter.reportStatus(MSG_PLAY);
        } else if (state == STATE_PLAYING && videoView != null) {
            videoView.startPlayback();
        }
    }

    /** True when the last pause came from pause() (headset, screen, call, activity) while playing. */
    public final boolean shouldResume() {
        // Example: pause() while state 3 sets the flag and moves to 4, so this returns true; a
        // later tap on play clears the flag, and it returns false.
        return resumeOnEvent && stateMachine.getState() == STATE_PAUSED;
    }

    @Override
    public final void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // The state is set directly rather than through a message, and no stop listener is called.
        stateMachine.setState(STATE_IDLE);
    }

    @Override
    public final void reset() {
        stop();
    }

    @Override
    public final void finish() {
        if (playerControl != null) {
            playerControl.requestClose(4353);
        }
    }

    @Override
    public final boolean isPlaying() {
        // All three checks must pass: before preparation or after release this is false even if
        // the engine reports playing.
        return engine != null && videoView != null && videoView.isPrepared() && engine.isPlaying();
    }

    public final boolean isPrepared() {
        return videoView != null && videoView.isPrepared();
    }

    final boolean isActive() {
        return isPrepared();
    }

    @Override
    public final int getPlayState() {
        return stateMachine.getState();
    }

    /** Engine in use: 0 system, 1 Vitamio, 2 Apollo. */
    public final int getPlayerType() {
        // Read from the shared factory instance, not from this player's engine.
        return PlayerFactory.getInstance().playerType;
    }

    public final int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public final void release() {
        // A null token removes every queued message and callback, including pending subtitle
        // updates.
        handler.removeCallbacksAndMessages(null);
        proxy.clearFlags();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (engine != null) {
            engine.release();
            engine = null;
            // The view is told of the null engine only when one existed. After release, engine is
            // null, so the next startPlayback builds a fresh engine.
            videoView.setPlayer(null, this, preparedCallback, errorCallback);
        }
    }

    public final boolean isLocked() {
        return proxy.isPlayingNow();
    }

    /** True when the controls consumed Back (a visible guide overlay is closed). */
    public final boolean handleBackPressed() {
        return proxy.canSeek();
    }

    public final void onActivityResume() {
        // Replays the current state's controls, since the controller may have been rebuilt or
        // hidden while the activity was away.
        refresh();
    }

    public final void onActivityStop() {
        // Goes through pause(), so a stop while playing or preparing marks the pause for
        // shouldResume.
        pause();
    }

    public final void updateDisplay() {
        if (videoView != null) {
            videoView.requestLayout();
        }
        requestLayout();
    }

    /** Redraws the controls for the current state, e.g. after switching the controller. */
    public final void refresh() {
        showStateUi(stateMachine.getState());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller sees each touch first; the frame handles only what it declines.
        if (proxy.onTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void doSeek() {
        if (videoView != null) {
            // The listener is told after the view has been sent to the position, with the flag
            // always true here.
            videoView.seekTo(pendingSeek);
        }
        if (seekListener != null) {
            seekListener.onSeek(pendingSeek, true);
        }
    }

    private void showStateUi(int state) {
        switch (state) {
            case STATE_IDLE:
                proxy.showInitState();
                break;
            case STATE_PREPARING:
                proxy.showPrepareState();
                break;
            case STATE_BUFFERING:
                proxy.showProgressSeekState();
                break;
            case STATE_PLAYING:
                proxy.showPlayingState();
                break;
            case STATE_PAUSED:
                proxy.showPauseState();
                break;
            case STATE_COMPLETED:
                proxy.showCompletedState();
                break;
            case STATE_ERROR:
                // Error on an online source with no network shows the retry view, whose retry
                // button reopens through togglePlay.
                if ("online".equals(sourceType) && !AppUtils.isNetworkAvailable(context)) {
                    proxy.showNetworkError();
                } else {
                    proxy.showErrorState();
                }
                break;
            default:
                break;
        }
    }

    // <<<<<<<<<<<<<<<<<<<<<<<< State entry hooks >>>>>>>>>>>>>>>>>>>>>>>>

    public final void enterStopped() {
        Log.i(TAG, "idle");
        showStateUi(STATE_IDLE);
    }

    public final void enterPreparing() {
        Log.i(TAG, "preparing");
        showStateUi(STATE_PREPARING);
    }

    /** Prepared: go on to playing, then to paused when auto-play is off. */
    public final void enterBuffering() {
        Log.i(TAG, "buffering");
        showStateUi(STATE_BUFFERING);
        // Before preparation only the buffering controls show. Example: with displayMode 4 and a
        // prepared view, MSG_BUFFERED moves the machine to 3, and the check that follows then
        // sends MSG_PAUSE, so playback ends paused.
        if (isPrepared()) {
            statusReporter.reportStatus(MSG_BUFFERED);
            if (displayMode == STATE_PAUSED && stateMachine.getState() == STATE_PLAYING) {
                statusReporter.reportStatus(MSG_PAUSE);
            }
        }
    }

    /** Entry of state 3, playing. */
    public final void enterPlaying() {
        Log.i(TAG, "playing");
        if (videoView != null) {
            videoView.startPlayback();
        }
        // Message 9 is queued on each entry to the playing state.
        handler.sendEmptyMessage(9);
        showStateUi(STATE_PLAYING);
        if (playListener != null) {
            playListener.onStarted();
        }
        // A subtitle parsed before playback began gets its message 16 now; any queued copy is
        // removed first.
        if (currentSource != null) {
            handler.removeMessages(16);
            handler.sendEmptyMessage(16);
        }
    }

    /** Seek while playing. */
    public final void seekWhilePlaying() {
        doSeek();
        // Seeking while paused (seekWhilePaused) does not call this delayed show of the controls.
        proxy.showPlayingDelayed();
    }

    /** Entry of state 4, paused. */
    public final void enterPaused() {
        Log.i(TAG, "paused");
        if (videoView != null) {
            // Pauses the surface first, then the controls and the listener follow.
            videoView.pausePlayback();
        }
        showStateUi(STATE_PAUSED);
        if (pauseListener != null) {
            pauseListener.onPaused();
        }
    }

    /** Seek while paused. */
    public final void seekWhilePaused() {
        doSeek();
    }

    /** Seek while paused or completed. */
    public final void seekWhileNotPlaying() {
        doSeek();
    }

    /** Entry of state 5, completed. */
    public final void enterCompleted() {
        Log.i(TAG, "completed");
        showStateUi(STATE_COMPLETED);
    }

    /** Entry of state 6, error. */
    public final void enterError() {
        Log.i(TAG, "error");
        showStateUi(STATE_ERROR);
    }

    /**
     * What the controls ask of the player (controller.PlayerHost).
     */
    private final class Host implements PlayerHost {
        @Override
        public void onRetryClick(View view) {
            // network retry
            togglePlay();
        }

        @Override
        public void onBackClick(View view) {
            // back button
            if (backClickListener != null) {
                backClickListener.onClick(view);
            }
        }

        @Override
        public void onScaleClick(View view) {
            // scale button
            if (scaleClickListener != null) {
                scaleClickListener.onClick(view);
            }
        }

        @Override
        public void onPlayClick(View view) {
            // play button
            togglePlay();
            // The pause-click listener is told after the toggle, whichever way it went.
            if (pauseClickListener != null) {
                pauseClickListener.onClick(view);
            }
        }

        /** Current task index. */
        @Override
        public int getTaskId() {
            return playerControl != null ? playerControl.getTaskId() : -1;
        }

        @Override
        public int getBufferedTime() {
            // A percentage from the engine's buffering updates, not a time.
            return bufferPercent;
        }

        /** Engine type. */
        @Override
        public int getEngineType() {
            return MutiCoreMediaPlayer.this.getPlayerType();
        }

        /** Duration in ms. */
        @Override
        public int getTotalTime() {
            return videoView != null ? videoView.getDuration() : 0;
        }

        @Override
        public Subtitle getCurrentSource() {
            return currentSource;
        }

        /** Video type, -1 for none. */
        @Override
        public int getVideoType() {
            return playerControl != null ? playerControl.getVideoType() : -1;
        }

        /** Current position in ms. */
        @Override
        public int getCurrentTime() {
            return MutiCoreMediaPlayer.this.getCurrentPosition();
        }

        @Override
        public void hideControls() {
            proxy.showControllerQuick();
        }

        @Override
        public boolean isFullScreen() {
            return controllerType == 1;
        }

        @Override
        public boolean isPlaying() {
            return MutiCoreMediaPlayer.this.isPlaying();
        }

        @Override
        public boolean isPrepared() {
            return MutiCoreMediaPlayer.this.isPrepared();
        }

        /** Whether a subtitle is available. */
        @Override
        public boolean hasSubtitle() {
            return playerControl != null && playerControl.hasSubtitle();
        }

        /** A control was clicked. */
        @Override
        public void onControlClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            // Each click reaches the general listener first; the download and video-list ids also
            // reach their own listener, so one tap can call two.
            if (view != null && view.getId() == com.lanreza.eletube.R.id.download
                    && downloadClickListener != null) {
                downloadClickListener.onClick(view);
            }
            if (view != null && view.getId() == com.lanreza.eletube.R.id.video_list
                    && menuClickListener != null) {
                menuClickListener.onClick(view);
            }
        }

        @Override
        public void removeView(View view) {
            MutiCoreMediaPlayer.this.removeView(view);
        }

        @Override
        public void seekTo(int position) {
            pendingSeek = position;
            // Playing and paused send MSG_SEEK, and completed sends MSG_SEEK_DONE, so the state
            // machine chooses the seek hook. Idle, preparing, buffering and error seek the view at
            // once.
            switch (stateMachine.getState()) {
                case STATE_PLAYING:
                case STATE_PAUSED:
                    statusReporter.reportStatus(MSG_SEEK);
                    break;
                case STATE_COMPLETED:
                    statusReporter.reportStatus(MSG_SEEK_DONE);
                    break;
                default:
                    doSeek();
                    break;
            }
        }

        @Override
        public void selectVideo(int type, VideoTask videoTask) {
            if (playerControl != null) {
                playerControl.playTask(type, videoTask);
            }
        }

        /** Video layout (Vitamio's four: origin, fit, stretch, crop). */
        @Override
        public void setVideoLayout(int mode, float aspectRatio) {
            // aspectRatio is ignored; only the mode reaches the view.
            if (videoView != null) {
                videoView.setLayoutMode(mode);
            }
        }

        /** Video layout for the system engine (0 or 2). */
        @Override
        public void setScreenMode(int mode) {
            if (videoView != null) {
                videoView.setLayoutMode(mode);
            }
        }

        /** The controls failed to inflate: leave. */
        @Override
        public void requestClose(int value, int code) {
            // value is dropped and only code is passed on to the host.
            if (playerControl != null) {
                playerControl.requestClose(code);
            }
        }

        @Override
        public void showControls() {
            proxy.showPlayingDelayed();
        }

        /** Play/pause toggle. */
        @Override
        public void stopPlayback() {
            // Toggles exactly like the play button, so from paused it resumes rather than
            // stopping.
            togglePlay();
        }
    }
}
