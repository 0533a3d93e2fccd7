/*
 * Drives one player screen. It reads either the launch intent or a chosen download task, works out
 * the play URL and capability flags from an integer video type, and passes the URL and start
 * position to the PlayerControl view. A PlaybackReporter receives start, end, success and failure
 * events as the view calls back through the PlayerControls methods. onCreate is the setup step: it
 * fills url, currentTask, currentItem and reporter, and the other methods read these fields,
 * mostly behind null checks. playTask and playRelative later swap the current task in place, while
 * downloads, sharing and subtitle lookup all work from the same current item and URL.
 */
package com.lanreza.eletube.media.player.activity.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.controller.PlayerControl;
import com.lanreza.eletube.media.player.activity.stats.PlaybackReporter;
import com.lanreza.eletube.media.player.proxy.LocalHttpServer;
import com.lanreza.eletube.media.player.util.ToastUtil;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.share.ConfirmListener;
import com.lanreza.eletube.share.ContentType;
import com.lanreza.eletube.share.ShareHelper;
import com.lanreza.eletube.share.StorageUtils;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.StringUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class PlayerPresenter implements PlayerControls {

    private static final String logTag = PlayerPresenter.class.getSimpleName();
    /**
     * context, videoType and reporter are package-private because ResultFinisher reads the first
     * two and clears reporter. context is cast to Activity throughout, so it must be one.
     */
    Context context;
    /**
     * Selects the branch taken in applyVideoTypeConfig, hasSubtitle, download and playRelative.
     * Value 6 marks a video opened from an intent data URI.
     */
    int videoType;
    PlaybackReporter reporter;
    private PlayerControl playerView;
    private boolean finished;
    private String url;
    private String title;
    /**
     * Start offset in milliseconds passed to setVideoUrl. It is seeded from the task's errorCode,
     * updated by setPosition and saved under "msec" by saveState.
     */
    private int position;
    private int bufferedPosition;
    private String sourceType;
    private boolean streamSource;
    private boolean seekable;
    private boolean showProgress;
    private boolean canDownload;
    private boolean canShare;
    private boolean keepScreenOn;
    /**
     * Set from the intent extra for type 6, or from the item's isVID() otherwise. When true, url
     * is rewritten to go through LocalHttpServer.
     */
    private boolean vid;
    private VideoTask currentTask;
    private VideoItem currentItem;
    private ConfirmListener downloadListener;

    public PlayerPresenter(Context context, PlayerControl playerView) {
        this.finished = false;
        this.videoType = 0;
        // Passed to the storage dialogs in download(); confirming a dialog calls back into
        // addToDownloads.
        this.downloadListener = new DownloadActionListener(this);
        this.context = context;
        this.playerView = playerView;
    }

    /**
     * Sentinel for "no task", returned by getTaskId and compared against in playRelative.
     */
    public static int invalidId() {
        return -1;
    }

    // Sets the play URL and the player's capabilities for the current video type.
    private void applyVideoTypeConfig() {
        // Precondition: currentItem must be set for types 1 and 2, and currentTask for types 0, 4
        // and 5, or a NullPointerException is thrown. Case 3 leaves url untouched, so callers must
        // set it first. Any other type, such as 6, changes nothing. Cases 4 and 5 set identical
        // values.
        switch (videoType) {
        case 1:
            this.url = this.currentItem.getPlayUrl();
            this.sourceType = "online";
            this.streamSource = false;
            this.seekable = true;
            this.showProgress = true;
            this.canDownload = false;
            this.canShare = true;
            this.keepScreenOn = false;
            break;
        case 0:
            this.url = this.currentTask.filePath;
            this.sourceType = "local";
            this.streamSource = false;
            this.seekable = true;
            this.showProgress = true;
            this.canDownload = true;
            this.canShare = false;
            this.keepScreenOn = true;
            break;
        case 2:
            this.url = this.currentItem.getUrl();
            this.sourceType = "online";
            this.streamSource = true;
            this.seekable = false;
            this.showProgress = true;
            this.canDownload = false;
            this.canShare = false;
            this.keepScreenOn = false;
            break;
        case 3:
            this.sourceType = "local";
            this.streamSource = false;
            this.seekable = false;
            this.showProgress = true;
            this.canDownload = true;
            this.canShare = false;
            this.keepScreenOn = true;
            break;
        case 4:
            this.url = this.currentTask.filePath;
            this.sourceType = "local";
            this.streamSource = false;
            this.seekable = true;
            this.showProgress = false;
            this.canDownload = true;
            this.canShare = false;
            this.keepScreenOn = true;
            break;
        case 5:
            this.url = this.currentTask.filePath;
            this.sourceType = "local";
            this.streamSource = false;
            this.seekable = true;
            this.showProgress = false;
            this.canDownload = true;
            this.canShare = false;
            this.keepScreenOn = true;
            break;
        default:
            break;
        }
    }

    /**
     * Queues currentItem with no space check. download() calls this directly when there is enough
     * space, and through downloadListener when the user confirms a storage dialog.
     */
    final void addToDownloads() {
        DownloadClient.getInstance().addTask(this.currentItem);
        Toast.makeText(this.context, R.string.download_add, Toast.LENGTH_LONG).show();
    }

    public final PlayerControls getPresenter() {
        return this;
    }


    @Override
    public final void seekTo(int position) {
        if (this.reporter != null) {
            this.reporter.setEngine(position);
        }
    }

    /**
     * Switches to another task. The previous item's end is reported first, so its progress is
     * recorded before reporter is pointed at the new task.
     */
    public final void playTask(int type, VideoTask task) {
        // Closes out the current item with the view's current time before any field changes, even
        // if the new task then turns out to be unplayable.
        if (this.reporter != null && this.playerView != null) {
            long time = this.playerView.getTime();
            this.reporter.reportEnd(time);
        }
        if (task != null && task.video != null) {
            File file = new File(task.filePath);
            // A task whose file is gone leaves every field unchanged, so the previous item stays
            // current.
            if (!file.isFile()) {
                Toast.makeText(this.context, "The file has been deleted", Toast.LENGTH_LONG).show();
            } else {
                this.currentTask = task;
                // Type 3 is stored as 0, so the task is configured and later navigated as a plain
                // local file. The reporter below still receives the original type.
                this.videoType = type == 3 ? 0 : type;
                this.currentItem = this.currentTask.video;
                // errorCode is used as the start position; a negative value is clamped to 0, so -1
                // starts playback at 0.
                if (this.currentTask.errorCode < 0) {
                    this.currentTask.errorCode = 0;
                }
                this.position = this.currentTask.errorCode;
                this.title = this.currentItem.getTitle();
                this.applyVideoTypeConfig();
                // For an M3U8 item the local path is prefixed with LocalHttpServer.baseUrl, so a
                // filePath of /d/v.m3u8 becomes baseUrl followed by /d/v.m3u8. getInstance is
                // called only for its side effect; its result is discarded.
                if (this.currentItem.isM3U8()) {
                    this.url = LocalHttpServer.baseUrl + "" + this.url;
                    LocalHttpServer.getInstance();
                }

                if (TextUtils.isEmpty(this.url)) {
                    Toast.makeText(this.context, "Play error, try again", Toast.LENGTH_LONG).show();
                } else {
                    // An existing reporter is reused and re-pointed at the new type, url, task and
                    // item before reportStart.
                    if (this.reporter == null) {
                        this.reporter = new PlaybackReporter(type);
                    }

                    this.reporter.setType(type);
                    this.reporter.setUrl(this.url);
                    this.reporter.videoTask = this.currentTask;
                    this.reporter.videoItem = this.currentItem;
                    this.reporter.reportStart(this.hasSubtitle());
                    if (this.playerView != null) {
                        this.playerView.setVideoUrl(this.url, this.position);
                    }
                }
            }
        } else {
            Toast.makeText(this.context, "Play error, try again", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Precondition: context is an Activity, since it is cast to one to read the intent and to
     * finish. Every failure path shows a toast and finishes the activity rather than throwing. The
     * position restored from the bundle is applied last, after reportStart.
     */
    public final void onCreate(Bundle bundle) {
        Log.i(logTag, "onCreate");
        Intent intent = ((Activity) this.context).getIntent();
        this.videoType = intent.getIntExtra("videoType", 0);
        // Type 6: a video opened from another app through the intent's data URI
        if (this.videoType == 6) {
            Uri data = intent.getData();
            if (data == null) {
                ToastUtil.showLongToast(this.context, "Play error, try again");
                if (this.context != null) {
                    ((Activity) this.context).finish();
                }
            } else {
                // The data string is URL-decoded for playback, while title gets its own fallback
                // chain below.
                this.url = URLDecoder.decode(data.toString());
                this.title = data.toString();
                this.sourceType = "external";
                this.seekable = true;
                // Network schemes turn sharing off. For any other scheme canShare keeps its
                // current value, which is false in a newly built presenter.
                if ("http".equals(data.getScheme()) || "https".equals(data.getScheme()) || "rtsp"
                        .equals(data.getScheme()) || "rtmp".equals(data.getScheme()) || "udp"
                        .equals(data.getScheme()) || "tcp".equals(data.getScheme())) {
                    this.canShare = false;
                }
                // The displayName extra replaces the data string as title. When it is empty, file
                // or scheme-less URIs use AppUtils.getFileName, other URIs use the last path
                // segment, and the URL is the last resort. The result is then percent-decoded.
                this.title = intent.getStringExtra("displayName");
                if (TextUtils.isEmpty(this.title)) {
                    if (data.getScheme() == null || data.getScheme().equals("file")) {
                        this.title = AppUtils.getFileName(data.toString());
                    } else {
                        this.title = data.getLastPathSegment();
                    }
                    if (TextUtils.isEmpty(this.title)) {
                        this.title = this.url;
                    }
                }
                this.title = Uri.decode(this.title);
                this.vid = intent.getBooleanExtra("vid", false);
                // With the vid extra, the decoded URL is re-encoded as the param query value on
                // LocalHttpServer.baseUrl; for example, /a b.mp4 becomes baseUrl?param=%2Fa+b.mp4.
                // If encoding throws, the raw URL is appended instead.
                if (this.vid) {
                    try {
                        this.url = LocalHttpServer.baseUrl + "" + "?param=" + URLEncoder
                                .encode(this.url, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.url = LocalHttpServer.baseUrl + "" + "?param=" + this.url;
                    }
                    LocalHttpServer.getInstance();

                }
                // Type 6 always gets a fresh reporter and reports no subtitle, without checking
                // for one.
                this.reporter = new PlaybackReporter(this.videoType);
                this.reporter.setUrl(this.url);
                this.reporter.reportStart(false);
            }
        } else {
            Parcelable parcelableExtra = intent.getParcelableExtra("videoEntity");
            // instanceof already rejects null. Any other Parcelable type leaves currentTask null,
            // which leads to the error toast below.
            if (parcelableExtra != null && parcelableExtra instanceof VideoTask) {
                this.currentTask = (VideoTask)parcelableExtra;
            }
            if (this.currentTask != null && this.currentTask.video != null) {
                this.currentItem = this.currentTask.video;
                // Local types 0, 3, 4 and 5 need the task's file to exist. A missing file ends the
                // activity before any URL or reporter is set up.
                if (this.videoType == 0
                        || this.videoType == 4 || this.videoType == 3
                        || this.videoType == 5) {
                    File file = new File(this.currentTask.filePath);
                    if (!file.isFile()) {
                        Toast.makeText(this.context, "The file has been deleted", Toast.LENGTH_LONG).show();
                        if (this.context != null) {
                            ((Activity) this.context).finish();
                        }
                        return;
                    }
                    if (this.currentTask.errorCode < 0) {
                        this.currentTask.errorCode = 0;
                    }
                    this.position = this.currentTask.errorCode;
                }
                // Read as (type is neither 1 nor 2) or (the item has a non-empty play URL): online
                // types 1 and 2 need getPlayUrl, and every other type passes.
                if (this.videoType != 1 && this.videoType != 2 || this.currentItem != null && !TextUtils
                        .isEmpty(this.currentItem.getPlayUrl())) {
                    if (this.currentItem != null) {
                        this.title = this.currentItem.getTitle();
                    }
                    // Type 3 takes its URL from the videoUrl extra. This has to come before
                    // applyVideoTypeConfig, because case 3 there does not set url.
                    if (this.videoType == 3) {
                        this.url = intent.getStringExtra("videoUrl");
                    }
                    this.applyVideoTypeConfig();
                    // A type-0 task flagged m3u8 replaces the file path chosen by
                    // applyVideoTypeConfig with the videoUrl extra, so this step must follow that
                    // call.
                    if (this.videoType == 0 && intent
                            .getBooleanExtra("m3u8", false)) {
                        this.url = intent.getStringExtra("videoUrl");
                    }

                    if (TextUtils.isEmpty(this.url)) {
                        Toast.makeText(this.context, "Sorry, the video can't play", Toast.LENGTH_LONG).show();
                        if (this.context != null) {
                            ((Activity) this.context).finish();
                        }
                    } else {
                        // Only types 1, 0 and 3 honour the item's isVID flag, using the same
                        // LocalHttpServer wrapping as the type-6 path.
                        if ((
                                    this.videoType == 1
                                        || this.videoType == 0 || this.videoType == 3)
                                && this.currentItem != null) {
                            this.vid = this.currentItem.isVID();
                            if (this.vid) {
                                try {
                                    this.url = LocalHttpServer.baseUrl + "" + "?param=" + URLEncoder
                                            .encode(this.url, "UTF-8");
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    this.url = LocalHttpServer.baseUrl + "" + "?param=" + this.url;
                                }
                                LocalHttpServer.getInstance();
                            }
                        }
                        // Unlike playTask, onCreate always replaces the reporter.
                        this.reporter = new PlaybackReporter(this.videoType);
                        this.reporter.videoTask = this.currentTask;
                        this.reporter.videoItem = this.currentItem;
                        this.reporter.setUrl(this.url);
                        this.reporter.reportStart(this.hasSubtitle());
                        // A position saved by saveState overrides the task's errorCode. A value of
                        // 0 counts as nothing saved, so a save at 0 keeps the task's own value;
                        // currentTask is non-null here because of the check above.
                        if (bundle != null) {
                            int msec = bundle.getInt("msec");
                            if (msec != 0) {
                                this.position = msec;
                                this.currentTask.errorCode = msec;
                            }
                        }
                    }
                } else {
                    Toast.makeText(this.context, "Sorry, the video can't play", Toast.LENGTH_LONG).show();
                    if (this.context != null) {
                        ((Activity) this.context).finish();
                    }
                }
            } else {
                Toast.makeText(this.context, "Play error, try again", Toast.LENGTH_LONG).show();
                if (this.context != null) {
                    ((Activity) this.context).finish();
                }
            }
        }
    }

    @Override
    public final void share(View view) {
        if (this.currentItem != null && this.context != null) {
            // Both share_type and share_value must be non-null and non-empty for item-specific
            // sharing; otherwise a generic app share is built.
            String type = (String) this.currentItem.get("share_type");
            String value = (String) this.currentItem.get("share_value");
            ShareHelper shareHelper;
            if (type != null && !type.equals("") && value != null && !value.equals("")) {
                shareHelper = new ShareHelper(this.context, type, value, this.currentItem.getTitle());
            } else {
                shareHelper = new ShareHelper(this.context, ContentType.app.toString());
            }

            shareHelper.shareFromView("player", view);
        }
    }

    @Override
    public final boolean onError(int what, int extra) {
        // Builds a readable code pair. For example, MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO gives
        // "MEDIA_ERROR_UNKNOWN,MEDIA_ERROR_IO", while unnamed codes 5 and 7 give "what=5,extra=7".
        String errorMsg;
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            errorMsg = "MEDIA_ERROR_UNKNOWN";
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            errorMsg = "MEDIA_ERROR_SERVER_DIED";
        } else {
            errorMsg = "what=" + what;
        }

        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            errorMsg += ",MEDIA_ERROR_IO";
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            errorMsg += ",MEDIA_ERROR_MALFORMED";
        } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            errorMsg += ",MEDIA_ERROR_UNSUPPORTED";
        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            errorMsg += ",MEDIA_ERROR_TIMED_OUT";
        } else {
            errorMsg += ",extra=" + extra;
        }

        // The failure report and the toast are both skipped when isPerPlay() is true; the close
        // below still happens.
        if (this.reporter != null && !this.reporter.isPerPlay()) {
            this.reporter.reportFailure(errorMsg);
        }

        if (this.reporter != null && this.context != null && !this.reporter.isPerPlay()) {
            ToastUtil.showLongToast(this.context, "Sorry, the video can't play");
        }

        // The close is posted through a Handler on the current thread's Looper, so it runs after
        // this callback returns. Once ResultFinisher has cleared reporter, a later error posts
        // nothing.
        if (this.reporter != null) {
            (new Handler()).post(new ResultFinisher(this));
        }

        // Returning true tells MediaPlayer the error was handled, so its completion listener is
        // not called.
        return true;
    }

    @Override
    public final void syncProgress() {
        // Reports the view's current time as an end event, the same step playTask takes before
        // switching tasks.
        if (this.reporter != null && this.playerView != null) {
            long time = this.playerView.getTime();
            this.reporter.reportEnd(time);
        }
    }

    @Override
    public final void setPosition(int msec) {
        this.position = msec;
    }

    public final void saveState(Bundle bundle) {
        // Pairs with onCreate, which reads "msec" back and ignores a value of 0.
        bundle.putInt("msec", this.position);
    }

    @Override
    public final void pause() {
        if (this.reporter != null) {
            // A pause counts as a successful play for the reporter.
            this.reporter.reportSuccess();
        }
    }

    public final void playRelative(int playType) {
        // Only for type 0. Finds the current task in DownloadClient's list by index and plays the
        // entry playType positions away; for example, current at position 2 with playType -1 plays
        // position 1. An out-of-range target or a null entry does nothing, and the loop stops at
        // the first match.
        if (this.videoType == 0) {
            final List videoTasks = DownloadClient.getInstance().getVideoTasks();
            final int taskId = this.getTaskId();
            if (videoTasks != null && !videoTasks.isEmpty() && taskId != invalidId()) {
                for (int i = 0; i < videoTasks.size(); ++i) {
                    final VideoTask task = (VideoTask) videoTasks.get(i);
                    if (task != null && task.index == taskId) {
                        final int val = i + playType;
                        if (val >= 0 && val < videoTasks.size()) {
                            final VideoTask videoTask = (VideoTask) videoTasks.get(val);
                            if (videoTask != null) {
                                this.playTask(this.videoType, videoTask);
                            }
                        }
                        break;
                    }
                }
            }
        }

    }


    @Override
    public final void exit() {
        if (this.reporter != null) {
            // exit reports an end time of 0, unlike syncProgress, which reports the view's current
            // time.
            this.reporter.reportEnd(0L);
        }
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    public final String getUrl() {
        return this.url;
    }


    public final String getTitle() {
        return this.title;
    }

    public final int getPosition() {
        return this.position;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final int getBufferedPosition() {
        return this.bufferedPosition;
    }

    public final String getSourceType() {
        return this.sourceType;
    }

    public final boolean isStreamSource() {
        return this.streamSource;
    }

    public final boolean isSeekable() {
        return this.seekable;
    }

    public final boolean isShowProgress() {
        return this.showProgress;
    }

    public final boolean isCanDownload() {
        return this.canDownload;
    }

    public final boolean isCanShare() {
        return this.canShare;
    }

    public final int getVideoType() {
        return this.videoType;
    }

    public final int getTaskId() {
        return this.currentTask != null ? this.currentTask.index : invalidId();
    }

    @Override
    public final void download() {
        // Type 6 builds a fresh VideoItem from url and title. Every other type downloads
        // currentItem after a duplicate check and a free-space check.
        if (this.videoType == 6) {
            String url = this.url;
            String title = this.title;
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                // A trailing "bak" is dropped, and an "mp3" ending sets the format, so clip.mp3bak
                // becomes clip.mp3 with format mp3. makeHash and makeFileName run before
                // isTaskExisting is asked about the item.
                if (title.endsWith("bak")) {
                    title = title.substring(0, title.length() - 3);
                }
                VideoItem video = new VideoItem();
                video.put("#title", title);
                video.put("@url", url);
                if (title.toLowerCase().endsWith("mp3")) {
                    video.put("@format", "mp3");
                }
                video.makeHash("external");
                video.makeFileName();
                if (!DownloadClient.getInstance().isTaskExisting(video)) {
                    DownloadClient.getInstance().addTask(video);
                    ToastUtil.showToastResId(this.context, R.string.download_add);
                    Analytics.getInstance().log("external_video", new String[] {"action", "download", "url", url});
                } else {
                    ToastUtil.showToastResId(this.context, R.string.download_exist);
                }
            } else {
                ToastUtil.showLongToast(this.context, "Download fail!");
            }
        } else if (this.currentItem != null) {
            if (DownloadClient.getInstance().isTaskExisting(this.currentItem)) {
                Toast.makeText(this.context, "Task exists", Toast.LENGTH_LONG).show();
            } else {
                // Free space is measured at the path stored under that setting. If it is below the
                // item's size, a dialog is shown instead: a change-card dialog when an external SD
                // card exists, or else a no-space dialog showing the formatted free size.
                // Confirming either dialog still queues the task through downloadListener. The
                // logged sdcard_status type is 2, 1 or 0 for these three outcomes.
                long availableSize = StorageUtils
                        .getAvailableSize(AppConfig.getSetting("gPathDonload"));
                if (availableSize < this.currentItem.getFileSize()) {
                    if (StorageUtils.hasExternalSdcard()) {
                        StorageUtils.showChangeSdcardDialog(this.context, this.downloadListener);
                        Analytics.getInstance().log("sdcard_status", new String[] {"type", "2"});
                    } else {
                        String formatSize = StringUtils.formatSize(availableSize);
                        StorageUtils.showNoSpaceDialog(this.context, formatSize, this.downloadListener);
                        Analytics.getInstance().log("sdcard_status", new String[] {"type", "1"});
                    }
                } else {
                    Analytics.getInstance().log("sdcard_status", new String[] {"type", "0"});
                    this.addToDownloads();
                }
            }
        }
    }

    /**
     * Looks for a .smi file next to the video. Types 0, 4 and 5 try url plus .smi, then url with
     * its last extension replaced, so /d/v.mp4 checks /d/v.mp4.smi and then /d/v.smi. Type 3
     * strips .temp from the task path, so /d/v.mp4.temp checks /d/v.mp4.smi. All other types
     * report false.
     */
    public final boolean hasSubtitle() {
        boolean exists = false;
        if (this.videoType != 0 && 4 != this.videoType && 5 != this.videoType) {
            if (3 == this.videoType && this.currentTask != null) {
                String s = this.currentTask.filePath;
                if (!TextUtils.isEmpty(s)) {
                    exists = new File(s.replace(".temp", "") + ".smi").isFile();
                }
            }
        } else if (this.url != null) {
            if (new File(this.url + ".smi").isFile()) {
                exists = true;
            } else {
                // url must contain a dot here; otherwise lastIndexOf returns -1 and substring(0,
                // -1) throws StringIndexOutOfBoundsException.
                final String substring = this.url.substring(0, this.url.lastIndexOf("."));
                exists = new File(substring + ".smi").isFile();
            }
        }
        return exists;
    }

    /**
     * Same lookup order as hasSubtitle, but returns the absolute path of the first match, or null
     * when there is none.
     */
    public final String getSubtitlePath() {
        String s = null;
        if (this.videoType != 0 && 4 != this.videoType && 5 != this.videoType) {
            if (3 == this.videoType && this.currentTask != null) {
                String filePath = this.currentTask.filePath;
                if (!TextUtils.isEmpty(filePath)) {
                    final File file = new File(filePath.replace(".temp", "") + ".smi");
                    if (file.isFile()) {
                        s = file.getAbsolutePath();
                    }
                }
            }
        } else if (this.url != null) {
            final File file2 = new File(this.url + ".smi");
            if (file2.isFile()) {
                s = file2.getAbsolutePath();
            } else {
                final String substring = this.url.substring(0, this.url.lastIndexOf("."));
                final File file3 = new File(substring + ".smi");
                if (file3.isFile()) {
                    s = file3.getAbsolutePath();
                }
            }
        }
        return s;
    }

    @Override
    public final void updateSubtitle() {
        // Re-sends the start event so the reporter sees the current subtitle state, for instance
        // once a .smi file has appeared.
        if (this.reporter != null) {
            this.reporter.reportStart(this.hasSubtitle());
        }
    }

}
