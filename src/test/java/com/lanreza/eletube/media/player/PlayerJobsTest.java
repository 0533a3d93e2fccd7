/*
 * Drives the video player end to end under Robolectric. Each test reaches the player the way a
 * user would: a download-list row, a premiere page's watch button, or a view intent sent to
 * MainActivity. It then checks what the engine was given, what the screen shows, and how the
 * player answers controls, broadcasts and engine events. setUp starts a fresh local API server and
 * home screen, and tearDown pauses downloads and resets the two player settings, so one test's
 * choices can't leak into the next. The static helpers (playRow, playing, playerOf, get, engine)
 * share the static engines list, and PlayerRulesTest reuses some of them.
 */
package com.lanreza.eletube.media.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.DownloadActivity;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.NewPlayerActivity;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.server.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's jobs, each driven from the screen that leads there, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Filled by the create listener installed in setUp and cleared just before that. It is static
     * so the static helpers engine() and plays() can reach it, which means its contents are only
     * good until the next test's setUp.
     */
    static final List<ShadowMediaPlayer> engines = new ArrayList<>();
    private ApiServer server;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        engines.clear();
        // Every data source reports a 60000 ms length, so the duration label reads 01:00 and a
        // seek to the bar's middle lands at 30000. The second argument is Robolectric's
        // preparation delay in ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engines.add(shadow));
        home = AppRunner.launchHome();
        // DownloadClient is a singleton that outlives each test, so any transfer still active is
        // paused before this test adds its own tasks.
        DownloadClient.getInstance().pauseAllActive();
    }

    @After
    public void tearDown() {
        // Back to 0, so the next test that plays a task with a saved position sees the resume
        // dialog again rather than a remembered choice.
        AppConfig.putInt("playResumeSetting", 0);
        // Clears the m3u8 player choice that the m3u8 test stores as 1 when it picks the in-app
        // player.
        AppConfig.putInt("M3U8Plyaer", 0);
        DownloadClient.getInstance().pauseAllActive();
        server.stop();
    }

    /**
     * Builds a VideoItem that points at a path on the local API server and queues it with
     * DownloadClient. With waitDone the call blocks until the task reaches DONE; otherwise it
     * returns while the transfer may still be running, as the play-while-downloading test needs.
     */
    VideoTask addTask(String title, String format, String path, boolean waitDone) {
        VideoItem item = new VideoItem();
        item.put("#title", title);
        item.put("@format", format);
        item.put("@url", server.baseUrl() + path);
        item.put("is_pd", "true");
        item.makeHash(title);
        item.makeFileName();
        VideoTask task = DownloadClient.getInstance().addTask(item);
        if (waitDone) {
            AppRunner.waitFor("download of " + title, () -> task.status == TaskStatus.DONE);
        }
        return task;
    }

    /** Opens the download screen from the home header, on the given tab. */
    DownloadActivity downloads(int tab) {
        home.findViewById(R.id.lay_download).performClick();
        DownloadActivity downloads = (DownloadActivity) AppRunner.follow(home);
        ((ViewPager) downloads.findViewById(R.id.vp_download)).setCurrentItem(tab);
        // The short idle lets the pager settle on the tab before rows are searched. Tests pass 1
        // for finished downloads and 0 for a task still downloading.
        AppRunner.idle(Duration.ofMillis(100));
        return downloads;
    }

    /** Clicks the play area of the shown download-list row of the task. */
    static void playRow(Activity downloads, VideoTask task) {
        // Finds every view whose text equals the task's title, then climbs from each one to the
        // child directly under a ListView. Only a row that is shown is clicked, so matching text
        // outside a list, or on a page not in view, is skipped.
        ArrayList<View> titles = new ArrayList<>();
        downloads.getWindow().getDecorView().findViewsWithText(titles, task.video.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        for (View row : titles) {
            // The climb stops either at the list's direct child or at the top of the hierarchy,
            // where the parent is no longer a View.
            while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof ListView && row.isShown()) {
                row.findViewById(R.id.btn_download_play).performClick();
                return;
            }
        }
        // Failing here names the missing row as the cause, instead of a later null or a timeout.
        throw new AssertionError("no row for " + task.video.getTitle());
    }

    static MutiCoreMediaPlayer playerOf(Activity activity) {
        // The cast throws unless the activity's first content child is a MutiCoreMediaPlayer.
        return (MutiCoreMediaPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static NewPlayerActivity playing(Activity from) {
        // follow returns the activity that the given screen started. The wait ends once the player
        // view reports state 3, which these tests use as playing, and the extra idle lets the
        // labels set after preparation update.
        NewPlayerActivity activity = (NewPlayerActivity) AppRunner.follow(from);
        AppRunner.waitFor("playing", () -> playerOf(activity).getPlayState() == 3);
        AppRunner.idle(Duration.ofMillis(100));
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ShadowMediaPlayer engine() {
        // Each new engine is appended, so this is the one created last, for example after moving
        // to the next video. It throws if no engine was created since setUp.
        return engines.get(engines.size() - 1);
    }

    static boolean plays(String url) {
        // Both sides go through DataSource.toDataSource, so a path or URL is compared in the same
        // form Robolectric stored when the player set its data source.
        return engine().getDataSource().equals(DataSource.toDataSource(url));
    }

    /** GETs the URL (with a Range header when given): status, then the body. */
    static Object[] get(String url, String range) throws Exception {
        // Returns the status code, the full body bytes and the Content-Range header (null when
        // absent). A 404 makes getInputStream throw FileNotFoundException instead of returning,
        // which PlayerRulesTest relies on.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        try (InputStream in = c.getInputStream()) {
            return new Object[] {c.getResponseCode(), in.readAllBytes(), c.getHeaderField("Content-Range")};
        }
    }

    @Test
    public void downloadedVideoPlaysAsksToResumeAndKeepsThePosition() {
        VideoTask task = addTask("Quick Pasta", "mp4", "/media/VidCook0001.mp4", true);
        DownloadActivity downloads = downloads(1);
        playRow(downloads, task);
        NewPlayerActivity player = playing(downloads);
        assertTrue(plays(task.filePath));
        assertEquals("Quick Pasta", text(player, R.id.title));
        assertEquals("01:00", text(player, R.id.duration));
        // Five seconds of playing time put the saved position at 5000 ms or more.
        AppRunner.idle(Duration.ofSeconds(5));
        int at = playerOf(player).getCurrentPosition();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The position saved at back press is read from the task's errorCode field, and it must
        // equal what the player reported just before leaving.
        int kept = DownloadClient.getInstance().findTaskById(task.index).errorCode;
        assertTrue("kept " + kept, kept == at && kept >= 5000);

        // Playing a task that has a saved position brings up the ask dialog instead of starting
        // the player at once.
        playRow(downloads, task);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Ticking the box and then cancelling stores 2, and the player still opens at or after the
        // kept position.
        ask.findViewById(R.id.chkBackground).performClick();
        ask.findViewById(R.id.btnCancel).performClick();
        assertEquals(2, AppConfig.getInt("playResumeSetting"));
        NewPlayerActivity again = playing(downloads);
        assertTrue(playerOf(again).getCurrentPosition() >= kept);
        AppRunner.idle(Duration.ofMillis(1000));
        // The label is mm:ss in whole seconds. With about 6 s played, 6000 / 1000 gives 00:06; the
        // fixed 00:0 prefix only fits while the position stays under 10 s.
        assertEquals("00:0" + playerOf(again).getCurrentPosition() / 1000, text(again, R.id.has_played));
    }

    @Test
    public void unfinishedDownloadPlaysWhileDownloading() {
        // At 4000 bytes a second the task stays in DOWNLOADING long enough to be played while its
        // file is still growing.
        server.setMediaBytesPerSecond(4000);
        VideoTask task = addTask("Night Train", "mp4", "/media/VidTrain001.mp4", false);
        // Waiting for some bytes on disk gives the player data to open.
        AppRunner.waitFor("some bytes", () -> task.status == TaskStatus.DOWNLOADING && new File(task.filePath).length() > 0);
        DownloadActivity downloads = downloads(0);
        playRow(downloads, task);
        NewPlayerActivity player = playing(downloads);
        // The launcher puts 3 in videoType for a task that is still downloading, and it keeps that
        // task as currentTask.
        assertEquals(3, player.getIntent().getIntExtra("videoType", -1));
        assertTrue(plays(task.filePath));
        assertEquals(task, PlayerLauncher.getInstance().currentTask);
        assertEquals("Night Train", text(player, R.id.title));
    }

    @Test
    public void premiereWatchPlaysTheOnlineVidDecryptedThroughTheProxy() throws Exception {
        // Starts the premiere page for pm101 directly, then waits for its file list, which is when
        // the watch button is shown.
        Intent detail = new Intent(home, PremiereDetailActivity.class).putExtra("id", "pm101");
        Activity premiere = AppRunner.start(detail);
        AppRunner.waitFor("premiere files", () -> premiere.findViewById(R.id.btn_pd_watch).isShown());
        premiere.findViewById(R.id.btn_pd_watch).performClick();
        NewPlayerActivity player = playing(premiere);
        // The engine is given the local proxy on port 9004, with the remote .vid URL encoded in
        // param, not the remote URL itself.
        String url = "http://127.0.0.1:9004/?param=" + URLEncoder.encode(server.baseUrl() + "/media/pm101_360.vid", "UTF-8");
        assertTrue(plays(url));
        assertEquals("The Silent Harbor(720P)", text(player, R.id.title));
        assertEquals("01:00", text(player, R.id.duration));
        // Fetching a range through the same URL shows the proxy decrypts: bytes 1000-1999 must
        // equal the server's plain bytes at that offset, with status 206 and a Content-Range
        // giving the 131072-byte total.
        Object[] part = get(url, "bytes=1000-1999");
        assertEquals(206, part[0]);
        assertArrayEquals(Arrays.copyOfRange(server.plainBytes("pm101_360.vid"), 1000, 2000), (byte[]) part[1]);
        assertEquals("bytes 1000-1999/131072", part[2]);
    }

    @Test
    public void externalVidFromAnotherAppPlaysDecrypted() throws Exception {
        // Writes a 40000-byte plain clip as an encrypted .vid in app storage, then builds
        // MainActivity with a VIEW intent for it that carries the player's component name.
        // playing(main) then takes the player that MainActivity started.
        byte[] plain = MediaFiles.plain("clip", 40000);
        File file = new File(home.getFilesDir(), "clip.vid");
        Files.write(file.toPath(), MediaFiles.vid(plain));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
                .setComponent(new ComponentName(home, "com.lanreza.eletube.NewPlayerActivity"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        NewPlayerActivity player = playing(main);
        // Local .vid files also go through the proxy, with the absolute path in param. A GET with
        // no Range returns 200 and the whole decrypted clip.
        String url = "http://127.0.0.1:9004/?param=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8");
        assertTrue(plays(url));
        assertEquals("clip.vid", text(player, R.id.title));
        Object[] whole = get(url, null);
        assertEquals(200, whole[0]);
        assertArrayEquals(plain, (byte[]) whole[1]);
    }

    @Test
    public void aFileThatCantBeOpenedSaysSoAndEndsThePlayer() {
        // The device's part: its engine refuses a file that isn't there.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Movies/missing clip.mp4"), new java.io.IOException());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Movies/missing%20clip.mp4"))
                .setComponent(new ComponentName(home, "com.lanreza.eletube.NewPlayerActivity"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // follow is used instead of playing because the player never reaches state 3 here.
        NewPlayerActivity player = (NewPlayerActivity) AppRunner.follow(main);
        AppRunner.waitFor("player ends", player::isFinishing);
        assertEquals("Sorry, the video can't play", ShadowToast.getTextOfLatestToast());
        // Before finishing, the player sets a result whose type extra is -1.
        assertEquals(-1, shadowOf(player).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void controlsDriveThePlayer() {
        // Two finished tasks give the player a list to move through. Playing the second means next
        // goes to the first.
        VideoTask first = addTask("Street Piano", "mp4", "/media/VidMusic001.mp4", true);
        VideoTask task = addTask("Space Morning", "mp4", "/media/VidSpace001.mp4", true);
        DownloadActivity downloads = downloads(1);
        playRow(downloads, task);
        NewPlayerActivity player = playing(downloads);
        MutiCoreMediaPlayer view = playerOf(player);
        // The play button switches between 4 and 3, the same paused and playing states the
        // state-machine test uses.
        player.findViewById(R.id.turn_button).performClick();
        assertEquals(4, view.getPlayState());
        player.findViewById(R.id.turn_button).performClick();
        assertEquals(3, view.getPlayState());

        seekThenTouch(player, view);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // An upward drag from 400 px to 100 px at three quarters of the width raises the music
        // volume and shows a Voice: hint.
        touch(player, 0.75f, 400, 0.75f, 100);
        assertTrue(text(player, R.id.controller_tis).startsWith("Voice:"));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // A sideways drag from 10% to 60% of the width seeks forward. Starting from about 31 s
        // after seekThenTouch, the position must pass 40000 ms.
        touch(player, 0.1f, 300, 0.6f, 300);
        assertTrue(view.getCurrentPosition() > 40000);

        buffers(player);

        // The scale button shows the chosen scale, here 100%, in the hint text.
        player.findViewById(R.id.scale_button).performClick();
        assertEquals("100%", text(player, R.id.controller_tis));
        player.findViewById(R.id.orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        // A battery broadcast of 60 out of 100 sets the label's top drawable, index 1 of
        // getCompoundDrawables, while its text stays an hh:mm clock.
        player.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60).putExtra("scale", 100));
        AppRunner.idle(Duration.ofMillis(100));
        TextView battery = (TextView) player.findViewById(R.id.battery_and_time);
        assertNotNull(battery.getCompoundDrawables()[1]);
        assertTrue(battery.getText().toString().matches("\\d\\d:\\d\\d"));

        // While the player is locked, back doesn't finish it. The second click unlocks it so the
        // later steps act normally.
        player.findViewById(R.id.lock).performClick();
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.lock).performClick();

        // The video shown is already a download task, so the download button only shows a toast.
        player.findViewById(R.id.download).performClick();
        assertEquals("Task exists", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.next_btn).performClick();
        AppRunner.waitFor("next video", () -> plays(first.filePath) && view.getPlayState() == 3);
        assertEquals("Street Piano", text(player, R.id.title));
        player.findViewById(R.id.video_list).performClick();
        // The list dialog's ListView is the first child of its content frame. Clicking the item
        // whose task index matches goes back to Space Morning.
        ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((VideoTask) items.getAdapter().getItem(i)).index == task.index) {
                items.performItemClick(null, i, i);
            }
        }
        AppRunner.waitFor("picked video", () -> plays(task.filePath) && view.getPlayState() == 3);
        assertEquals("Space Morning", text(player, R.id.title));
        // Sharing pauses the player.
        player.findViewById(R.id.share).performClick();
        assertEquals(4, view.getPlayState());
        // The inline controls seek the same way.
        view.switchScreenMode(0);
        // togglePlay resumes from the pause that share left, and half a second of play comes
        // before the same seek checks run against the inline bar.
        view.togglePlay();
        AppRunner.idle(Duration.ofMillis(500));
        seekThenTouch(player, view);
    }

    /** Drags the seek bar to the middle, then touches it again without moving the thumb: playback goes on. */
    static void seekThenTouch(Activity player, MutiCoreMediaPlayer view) {
        // The bar's listener is called directly, as a drag would call it. Progress 500 is the
        // bar's middle, so on the 60000 ms clip playback lands at 30000, within 200 ms.
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 500, true);
        seek.onStopTrackingTouch(bar);
        AppRunner.idle(Duration.ofMillis(100));
        assertEquals(30000, view.getCurrentPosition(), 200);
        // After a second of play, a touch with no progress change must not seek back to the 500
        // mark, so the position keeps growing past 31000.
        AppRunner.idle(Duration.ofMillis(1000));
        seek.onStartTrackingTouch(bar);
        seek.onStopTrackingTouch(bar);
        AppRunner.idle(Duration.ofMillis(100));
        assertTrue(view.getCurrentPosition() > 31000);
    }

    /** Drags on the player's gesture area from (x1 of the width, y1) to (x2, y2). */
    static void touch(Activity player, float x1, float y1, float x2, float y2) {
        // x values are fractions of the screen width and y values are pixels. Ten evenly spaced
        // moves at 1 ms steps lie between DOWN and UP; for example, x1 = 0.1 and x2 = 0.6 on a 480
        // px width go from 48 px to 288 px in 24 px steps.
        View area = player.findViewById(R.id.bottom_view);
        int w = player.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 * w, y1, 0));
        for (int i = 1; i <= 10; i++) {
            area.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    (x1 + (x2 - x1) * i / 10) * w, y1 + (y2 - y1) * i / 10, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2 * w, y2, 0));
        // The idle lets updates posted by the gesture handling run before the caller checks the
        // result.
        AppRunner.idle(Duration.ofMillis(50));
    }

    /** Buffering start and end from the engine show and hide the loading view. */
    static void buffers(Activity player) {
        // 701 and 702 are MediaPlayer's MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END,
        // sent through the newest engine's info listener.
        engine().invokeInfoListener(701, 0);
        AppRunner.idle(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading_layout).getVisibility());
        engine().invokeInfoListener(702, 0);
        AppRunner.idle(Duration.ofMillis(10));
        assertEquals(View.GONE, player.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void headsetScreenOffAndCallsPause() {
        VideoTask task = addTask("Bread", "mp4", "/media/VidCook0002.mp4", true);
        DownloadActivity downloads = downloads(1);
        playRow(downloads, task);
        NewPlayerActivity player = playing(downloads);
        MutiCoreMediaPlayer view = playerOf(player);
        // A headset state of 0 (unplugged) pauses playback. A plug-in with state 1 resumes it,
        // because that pause came from an event and not from the user.
        player.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppRunner.idle(Duration.ofMillis(10));
        assertEquals(4, view.getPlayState());
        player.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppRunner.idle(Duration.ofMillis(10));
        assertEquals(3, view.getPlayState());
        // Screen off pauses too. Here playback comes back only through the play button.
        player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRunner.idle(Duration.ofMillis(10));
        assertEquals(4, view.getPlayState());
        player.findViewById(R.id.turn_button).performClick();
        assertEquals(3, view.getPlayState());
        TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call state reported through the TelephonyManager shadow also pauses playback.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        AppRunner.idle(Duration.ofMillis(10));
        assertEquals(4, view.getPlayState());
    }

    /**
     * A two-language SAMI file: the en and es cues both start at 1000 ms, en changes at 3000, and
     * a blank en cue sits at 5000. PlayerRulesTest parses this same string.
     */
    static final String SMI = "<SAMI>\n<HEAD>\n<Title>Harbor</Title>\n"
            + "<style type=\"text/css\"><!-- .en {Name:English;lang:en;} .es {Name:Spanish;lang:es;} --></style>\n"
            + "</HEAD>\n<BODY>\n<SYNC Start=1000><P class=\"en\">Hello harbor\n"
            + "<SYNC Start=1000><P class=\"es\">Hola puerto\n"
            + "<SYNC Start=3000><P class=\"en\">Goodbye harbor\n<SYNC Start=5000><P class=\"en\">&nbsp;\n</body>\n</SAMI>\n";

    /** Lets playback time pass in small steps until the condition holds. */
    static void playUntil(String what, java.util.function.BooleanSupplier condition) {
        // Each check first idles 50 ms, so playback time moves on between checks instead of the
        // condition being polled on a frozen clock.
        AppRunner.waitFor(what, () -> {
            AppRunner.idle(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void subtitlesBesideTheVideoShowInTimeAndCcToggles() throws Exception {
        VideoTask task = addTask("Harbor Talk", "mp4", "/media/VidCook0002.mp4", true);
        // The subtitle file is found because it sits beside the video, with .smi added to the
        // video's full path.
        Files.write(new File(task.filePath + ".smi").toPath(), SMI.getBytes("UTF-8"));
        DownloadActivity downloads = downloads(1);
        playRow(downloads, task);
        NewPlayerActivity player = playing(downloads);
        MutiCoreMediaPlayer view = playerOf(player);
        assertEquals(View.VISIBLE, player.findViewById(R.id.cc).getVisibility());
        ViewGroup lines = (ViewGroup) player.findViewById(R.id.subtitle_layout);
        // At the start only the default language, en, has a line view, tagged with its language
        // code.
        AppRunner.waitFor("subtitle view", () -> lines.getChildCount() == 1);
        TextView en = (TextView) lines.findViewWithTag("en");
        playUntil("first line", () -> en.getText().toString().equals("Hello harbor"));
        // The first English line shows while the clock is in [1000, 3000), and the second while it
        // is in [3000, 5000).
        assertTrue(view.getCurrentPosition() >= 1000 && view.getCurrentPosition() < 3000);
        playUntil("second line", () -> en.getText().toString().equals("Goodbye harbor"));
        assertTrue(view.getCurrentPosition() >= 3000 && view.getCurrentPosition() < 5000);

        // The CC dialog lists both languages. Clicking item 1 adds an es line view and clicking
        // item 0 removes the en one, so each click toggles that language.
        player.findViewById(R.id.cc).performClick();
        ListView langs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.subtitle_list);
        assertEquals(2, langs.getAdapter().getCount());
        langs.performItemClick(null, 1, 1);
        AppRunner.idle(Duration.ofMillis(50));
        assertNotNull(lines.findViewWithTag("es"));
        langs.performItemClick(null, 0, 0);
        AppRunner.idle(Duration.ofMillis(50));
        assertEquals(null, lines.findViewWithTag("en"));
    }

    @Test
    public void engineFollowsThePluginAndAnErrorFinishesForThePluginPrompt() throws Exception {
        VideoTask task = addTask("Rooftop Run", "mp4", "/media/VidJump0001.mp4", true);
        // A libarm.so file in the app's libs directory decides the player type. Content from
        // MediaFiles.so gives type 2, a copy of libdecrypter.so gives type 1, and with the file
        // deleted the premiere plays with type 0.
        File plugin = new File(new File(home.getApplicationInfo().dataDir, "libs"), "libarm.so");
        plugin.getParentFile().mkdirs();
        Files.write(plugin.toPath(), MediaFiles.so("libarm"));
        // Setting 1 skips the resume dialog, so the second playRow goes straight to the player.
        AppConfig.putInt("playResumeSetting", 1);
        DownloadActivity downloads = downloads(1);
        playRow(downloads, task);
        NewPlayerActivity apollo = playing(downloads);
        assertEquals(2, playerOf(apollo).getPlayerType());
        buffers(apollo);
        apollo.onBackPressed();
        // Replacing the file's content changes the type chosen at the next play.
        Files.copy(new File(System.getProperty("java.library.path"), "libdecrypter.so").toPath(), plugin.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        playRow(downloads, task);
        NewPlayerActivity vitamio = playing(downloads);
        assertEquals(1, playerOf(vitamio).getPlayerType());
        vitamio.onBackPressed();
        plugin.delete();

        Intent watch = new Intent(home, PremiereDetailActivity.class).putExtra("id", "pm102");
        Activity premiere = AppRunner.start(watch);
        AppRunner.waitFor("premiere files", () -> premiere.findViewById(R.id.btn_pd_watch).isShown());
        premiere.findViewById(R.id.btn_pd_watch).performClick();
        NewPlayerActivity online = playing(premiere);
        assertEquals(0, playerOf(online).getPlayerType());
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = net.getActiveNetworkInfo();
        // With no active network, an I/O error (-1004, MEDIA_ERROR_IO) shows the no-network view
        // and finishes the player with a type -1 result. Once the network is back, clicking the
        // view retries until state 3.
        shadowOf(net).setActiveNetworkInfo(null);
        engine().invokeErrorListener(1, -1004);
        assertEquals(View.VISIBLE, online.findViewById(R.id.no_network_view).getVisibility());
        AppRunner.idle(Duration.ofMillis(100));
        assertTrue(online.isFinishing());
        assertEquals(-1, shadowOf(online).getResultIntent().getIntExtra("type", 0));
        shadowOf(net).setActiveNetworkInfo(up);
        online.findViewById(R.id.no_network_view).performClick();
        AppRunner.waitFor("retried", () -> playerOf(online).getPlayState() == 3);

        // Passing that result back to the premiere page makes it show a prompt whose first text
        // begins with Play error.
        shadowOf(premiere).receiveResult(online.getIntent(), Activity.RESULT_OK, shadowOf(online).getResultIntent());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(AppRunner.texts(prompt.getWindow().getDecorView()).get(0).startsWith("Play error."));
    }

    @Test
    public void downloadedM3u8OffersExternalAndInternalPlayersThroughTheProxy() throws Exception {
        // A downloaded HLS task; playing it first asks which player to use.
        VideoTask task = addTask("City Lights", "m3u8", "/hls/VidHlsDemo1/index.m3u8", true);
        DownloadActivity downloads = downloads(1);
        playRow(downloads, task);
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2).performClick();
        Intent external = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        String url = external.getDataString();
        assertEquals("http://127.0.0.1:9004/" + task.filePath, url);
        // Spaces in the path are escaped before fetching. The served playlist has no key line and
        // points its segments at the proxy, and segment 2 comes back decrypted, equal to the plain
        // segment MediaFiles builds.
        String playlist = new String((byte[]) get(url.replace(" ", "%20"), null)[1], "UTF-8");
        assertFalse(playlist.contains("#EXT-X-KEY"));
        assertTrue(playlist, playlist.contains("http://127.0.0.1:9004/hls/VidHlsDemo1/2.ts"));
        assertArrayEquals(MediaFiles.hlsPlainSegment("VidHlsDemo1", 2, 18800),
                (byte[]) get("http://127.0.0.1:9004/hls/VidHlsDemo1/2.ts", null)[1]);

        playRow(downloads, task);
        // radioButton1 keeps playback in this app, stores 1 in M3U8Plyaer, and gives the in-app
        // engine the same proxy URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton1).performClick();
        assertEquals(1, AppConfig.getInt("M3U8Plyaer"));
        NewPlayerActivity player = playing(downloads);
        assertTrue(plays(url));
        assertEquals("City Lights", text(player, R.id.title));
    }
}
