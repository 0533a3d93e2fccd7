/*
 * Checks, below the screens, the rules the player tests depend on. It covers the local proxy's
 * byte ranges and decryption for local, remote and still-growing files, and that a source which
 * never answers doesn't block other requests. It also covers how PlayerLauncher picks the start
 * position from the resume setting, the saved state and the task, and the player view's state
 * transitions and rebuild after an error. Finally it covers SAMI parsing, cue timing, and the
 * conversion of saved caption files. Each test gets a fresh local API server and a bare host
 * Activity, and the intents it starts are read from its shadow without being run.
 */
package com.lanreza.eletube.media.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.NewPlayerActivity;
import com.lanreza.eletube.media.player.proxy.LocalHttpServer;
import com.lanreza.eletube.media.player.subtitle.SubtitleLine;
import com.lanreza.eletube.media.player.subtitle.SubtitleParser;
import com.lanreza.eletube.media.player.subtitle.SubtitleStyle;
import com.lanreza.eletube.media.player.subtitle.SubtitleTrack;
import com.lanreza.eletube.media.player.view.subtitle.SubtitleProvider;
import com.lanreza.eletube.media.player.view.subtitle.SubtitleTimerThread;
import com.lanreza.eletube.model.NameValueList;
import com.lanreza.eletube.model.VideoCC;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.server.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.lanreza.eletube.media.player.MutiCoreMediaPlayer.*;
import static com.lanreza.eletube.media.player.PlayerJobsTest.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the player's jobs rest on: proxy ranges and decryption, resume position, states, subtitle timing. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private ApiServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppConfig.putInt("playResumeSetting", 0);
        // With @ppt at 1, playTask hands the file to another app by MIME type, so the value must
        // not carry over to later tests.
        AppConfig.putInt("@ppt", 0);
        server.stop();
    }

    @Test
    public void proxyServesVidRangesDecrypted() throws Exception {
        // getInstance is called for its side effect of bringing up the proxy before any request
        // uses baseUrl.
        LocalHttpServer.getInstance();
        byte[] plain = MediaFiles.plain("rules", 30000);
        File file = new File(host.getFilesDir(), "rules.vid");
        Files.write(file.toPath(), MediaFiles.vid(plain));
        String local = LocalHttpServer.baseUrl + "?param=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8");

        Object[] whole = get(local, null);
        assertEquals(200, whole[0]);
        assertArrayEquals(plain, (byte[]) whole[1]);
        // The open-ended range 29000- on a 30000-byte file returns 1000 bytes, 29000-29999, with
        // status 206 and the total after the slash.
        Object[] tail = get(local, "bytes=29000-");
        assertEquals(206, tail[0]);
        assertArrayEquals(Arrays.copyOfRange(plain, 29000, 30000), (byte[]) tail[1]);
        assertEquals("bytes 29000-29999/30000", tail[2]);
        // Ranges are inclusive, so 100-355 is 256 bytes, copied as 100 up to 356.
        Object[] middle = get(local, "bytes=100-355");
        assertArrayEquals(Arrays.copyOfRange(plain, 100, 356), (byte[]) middle[1]);
        assertEquals("bytes 100-355/30000", middle[2]);
        // A plain file with resumeOffset set, once played, is served by file name with a .vm
        // suffix. For it the proxy ignores the requested end, sends from 100 to the last byte
        // 29999, and gives * as the total.
        VideoTask playing = task(0);
        Files.write(new File(playing.filePath).toPath(), plain);
        playing.resumeOffset = plain.length;
        PlayerLauncher.getInstance().playLocalFile(host, playing);
        Object[] downloading = get(LocalHttpServer.baseUrl + "rules.mp4.vm", "bytes=100-355");
        assertEquals("bytes 100-29999/*", downloading[2]);
        assertArrayEquals(Arrays.copyOfRange(plain, 100, 30000), (byte[]) downloading[1]);

        // A remote .vid is fetched from the API server and decrypted on the way. The last range of
        // the 98304-byte file ends at 98303.
        String remote = LocalHttpServer.baseUrl + "?param="
                + URLEncoder.encode(server.baseUrl() + "/media/pm102_360.vid", "UTF-8");
        Object[] end = get(remote, "bytes=98000-");
        assertEquals(206, end[0]);
        assertArrayEquals(Arrays.copyOfRange(server.plainBytes("pm102_360.vid"), 98000, 98304), (byte[]) end[1]);
        assertEquals("bytes 98000-98303/98304", end[2]);
        // A path with no file behind it gets a 404, which HttpURLConnection turns into
        // FileNotFoundException.
        try {
            get(LocalHttpServer.baseUrl + "?param=" + URLEncoder.encode(file.getAbsolutePath() + "x.vid", "UTF-8"), null);
            fail("a missing file is served");
        } catch (FileNotFoundException expected) {
            // 404
        }
    }

    @Test
    public void aSourceThatDoesNotAnswerHoldsUpNoOtherPlayer() throws Exception {
        LocalHttpServer.getInstance();
        byte[] plain = MediaFiles.plain("other", 3000);
        File file = new File(host.getFilesDir(), "other.vid");
        Files.write(file.toPath(), MediaFiles.vid(plain));
        // The socket listens but never accepts, so a connection to it gets no answer. A backlog of
        // 0 means Java's default.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress())) {
            String stalled = "http://127.0.0.1:" + silent.getLocalPort() + "/media/a.vid";
            Executors.newSingleThreadExecutor().submit(() -> get(LocalHttpServer.baseUrl + "?param=" + URLEncoder.encode(stalled, "UTF-8"), null));
            // Half a second lets the stalled request reach the proxy before the second one starts.
            Thread.sleep(500);
            String local = LocalHttpServer.baseUrl + "?param=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8");
            // The local file must still be served within 5 seconds while the first request hangs;
            // otherwise Future.get throws TimeoutException.
            Object[] served = Executors.newSingleThreadExecutor().submit(() -> get(local, null)).get(5, TimeUnit.SECONDS);
            assertArrayEquals(plain, (byte[]) served[1]);
        }
    }

    /**
     * Builds a task without DownloadClient: a one-byte rules.mp4 in app storage, with errorCode
     * holding the saved position in ms.
     */
    private VideoTask task(int position) throws Exception {
        VideoItem item = new VideoItem();
        item.put("#title", "Rules");
        item.put("@format", "mp4");
        VideoTask task = new VideoTask();
        task.video = item;
        task.filePath = new File(host.getFilesDir(), "rules.mp4").getAbsolutePath();
        // A file must exist at filePath. The proxy test overwrites it with the full clip.
        Files.write(new File(task.filePath).toPath(), new byte[] {1});
        task.errorCode = position;
        return task;
    }

    private VideoTask started() {
        // Pops the next intent the host started, or null if there is none. The task travels as the
        // videoEntity Parcelable, so its errorCode is the position the player will start from.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return intent == null ? null : (VideoTask) intent.getParcelableExtra("videoEntity");
    }

    @Test
    public void resumePositionFollowsTheSettingAndTheSavedState() throws Exception {
        PlayerLauncher launcher = PlayerLauncher.getInstance();
        VideoTask task = task(7000);
        launcher.playTask(host, task);
        // With setting 0 and a saved position, playTask shows the dialog and starts nothing yet.
        assertNull("asks first", started());
        Dialog ask = ShadowDialog.getLatestDialog();
        // Ticking the box and pressing OK stores 1, and the task is sent with errorCode -1. While
        // the setting is 1, later calls skip the dialog and also send -1.
        ask.findViewById(R.id.chkBackground).performClick();
        ask.findViewById(R.id.btnOK).performClick();
        assertEquals(1, AppConfig.getInt("playResumeSetting"));
        assertEquals(-1, started().errorCode);
        task.errorCode = 7000;
        launcher.playTask(host, task);
        assertEquals(-1, started().errorCode);
        // Setting 2 keeps the saved 7000. peek leaves that intent in the queue so started() still
        // pops it, and the copy kept here starts real players below.
        AppConfig.putInt("playResumeSetting", 2);
        task.errorCode = 7000;
        launcher.playTask(host, task);
        Intent resume = shadowOf(host).peekNextStartedActivity();
        assertEquals(7000, started().errorCode);
        // With @ppt at 1, the file goes out with type video/mp4 instead of starting the player.
        AppConfig.putInt("@ppt", 1);
        launcher.playTask(host, task);
        assertEquals("video/mp4", shadowOf(host).getNextStartedActivity().getType());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        // The resume intent starts at 7000, a saved msec of 9000 takes precedence, and a negative
        // errorCode such as -5 starts from 0.
        assertEquals(7000, positionAfterPrepare(resume, null));
        Bundle saved = new Bundle();
        saved.putInt("msec", 9000);
        assertEquals(9000, positionAfterPrepare(resume, saved));
        task.errorCode = -5;
        resume.putExtra("videoEntity", (android.os.Parcelable) task);
        assertEquals(0, positionAfterPrepare(resume, null));
    }

    private static int positionAfterPrepare(Intent intent, Bundle saved) {
        ActivityController<NewPlayerActivity> start = Robolectric.buildActivity(NewPlayerActivity.class, intent);
        NewPlayerActivity player = (saved == null ? start.setup() : start.setup(saved)).get();
        MutiCoreMediaPlayer view = PlayerJobsTest.playerOf(player);
        AppRunner.waitFor("playing", () -> view.getPlayState() == 3);
        // Rounds down to whole seconds so the bit played after preparing doesn't count; for
        // example, 7043 becomes 7000.
        return view.getCurrentPosition() / 1000 * 1000;
    }

    @Test
    public void anErrorAfterARestartRebuildsThePlayer() throws Exception {
        // A local list, because only PlayerJobsTest's setUp fills the shared one.
        List<ShadowMediaPlayer> engines = new java.util.ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> engines.add(shadow));
        com.lanreza.eletube.download.DownloadClient.getInstance();
        PlayerLauncher.getInstance().playTask(host, task(0));
        ActivityController<NewPlayerActivity> start = Robolectric.buildActivity(NewPlayerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        MutiCoreMediaPlayer first = PlayerJobsTest.playerOf(start.get());
        // Takes the activity through a full stop and restart before the I/O error. The player view
        // must then be replaced rather than reused, reach state 3 again, and leave the activity
        // open.
        start.pause().stop().restart().start().resume();
        engines.get(engines.size() - 1).invokeErrorListener(1, -1004);
        MutiCoreMediaPlayer rebuilt = PlayerJobsTest.playerOf(start.get());
        assertTrue(rebuilt != first);
        AppRunner.waitFor("rebuilt plays", () -> rebuilt.getPlayState() == 3);
        assertFalse(start.get().isFinishing());
    }

    @Test
    public void stateMachineMovesOnlyAlongItsTransitions() {
        MutiCoreMediaPlayer player = new MutiCoreMediaPlayer(host);
        // Each pair is an event sent to the status reporter and the state expected after it. A
        // pause is ignored at 0, 2 and 6 but taken from 1 and 3, a seek keeps 3, open leaves an
        // error state for 1, and stop returns to 0.
        int[][] steps = {
                {MSG_PAUSE, 0}, {MSG_OPEN, 1},
                {MSG_PREPARED, 2}, {MSG_PAUSE, 2},
                {MSG_BUFFERED, 3}, {MSG_PAUSE, 4},
                {MSG_RESUME, 3}, {MSG_SEEK, 3},
                {MSG_COMPLETE, 5}, {MSG_PLAY, 3},
                {MSG_ERROR, 6}, {MSG_PAUSE, 6},
                {MSG_OPEN, 1}, {MSG_ERROR, 6},
                {MSG_OPEN, 1}, {MSG_PAUSE, 4},
                {MSG_ERROR, 6}, {MSG_STOP, 0}};
        for (int[] step : steps) {
            player.statusReporter.reportStatus(step[0]);
            assertEquals("after " + step[0], step[1], player.getPlayState());
        }
        player.statusReporter.reportStatus(MSG_OPEN);
        player.statusReporter.reportStatus(MSG_PREPARED);
        player.statusReporter.reportStatus(MSG_BUFFERED);
        // pause() called from code is an event pause, so shouldResume is true. togglePlay acts as
        // the user's pause and clears it.
        player.pause();
        assertTrue("a pause from an event may resume", player.shouldResume());
        player.resume();
        assertEquals(3, player.getPlayState());
        player.togglePlay();
        assertFalse("a paused by the user stays paused", player.shouldResume());
    }

    /**
     * The start 1500.9 and the cue wrapped in a b tag check that times are cut to whole ms (1500,
     * not 1501) and that tags are removed from the text.
     */
    static final String TIMED = "<SAMI><HEAD><Title>Timing</Title>\n"
            + "<style type=\"text/css\"><!-- .en {Name:English;lang:en;} --></style></HEAD>\n<BODY>\n"
            + "<SYNC Start=1500.9><P class=\"en\">One\n<SYNC Start=4000><P class=\"en\"><b>Two</b>\n</body></SAMI>\n";

    @Test
    public void subtitleCuesKeepTheirTimesAndAMidCueJoinShowsTheRemainder() throws Exception {
        SubtitleTrack track = (SubtitleTrack) SubtitleParser.parse(
                new ByteArrayInputStream(PlayerJobsTest.SMI.getBytes("UTF-8")), "UTF-8", "harbor.smi");
        List<?> styles = track.getStyles();
        assertEquals(2, styles.size());
        // The first style declared, en, is the default, and the second is not.
        assertTrue(((SubtitleStyle) styles.get(0)).isDefault());
        assertFalse(((SubtitleStyle) styles.get(1)).isDefault());
        List<?> en = (List<?>) track.getLinesByLang().get("en");
        // The blank cue at 5000 still counts as an en line, so all three keep their times. The es
        // cue with the same 1000 start goes into its own list.
        assertEquals(3, en.size());
        long[] times = {((SubtitleLine) en.get(0)).getTime(), ((SubtitleLine) en.get(1)).getTime(), ((SubtitleLine) en.get(2)).getTime()};
        assertArrayEquals(new long[] {1000, 3000, 5000}, times);
        assertEquals("Goodbye harbor", ((SubtitleLine) en.get(1)).getText());
        assertEquals("Hola puerto", ((SubtitleLine) ((List<?>) track.getLinesByLang().get("es")).get(0)).getText());

        List<?> timed = (List<?>) ((SubtitleTrack) SubtitleParser.parse(
                new ByteArrayInputStream(TIMED.getBytes("UTF-8")), "UTF-8", "t.smi")).getLinesByLang().get("en");
        assertEquals(1500, ((SubtitleLine) timed.get(0)).getTime());
        assertEquals("Two", ((SubtitleLine) timed.get(1)).getText());

        BlockingQueue<String> shown = new ArrayBlockingQueue<>(4);
        HashMap<String, Boolean> enabled = new HashMap<>();
        enabled.put("en", true);
        // A one-slot array lets the anonymous provider reach the timer it is passed to.
        SubtitleTimerThread[] timer = new SubtitleTimerThread[1];
        timer[0] = new SubtitleTimerThread(timed, new SubtitleProvider() {
            long at = 2500;
            public com.lanreza.eletube.media.player.subtitle.Subtitle getCurrentTrack() { return null; }
            public long getDuration() { return 10000; }
            public long getCurrentPosition() { return at; }
            public boolean isActive() { return true; }
            public void showSubtitle(String lang, long duration, String content) {
                shown.add(lang + " " + duration + " " + content);
                // Moving the clock to 4500 puts the next check inside Two, the last cue, which
                // lasts until the 10000 duration: 10000 - 4500 = 5500.
                at = 4500;
                // the ack comes from the main thread, here before the timer waits for it
                Thread ack = new Thread(timer[0]::wake);
                ack.start();
                // The join is capped at 300 ms, so a stuck thread can't hold up the timer for
                // long.
                try { ack.join(300); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
        }, enabled, "en");
        timer[0].start();
        // The timer starts at 2500, partway through One, and shows it for what remains until Two
        // starts: 4000 - 2500 = 1500.
        assertEquals("en 1500 One", shown.poll(5, TimeUnit.SECONDS));
        assertEquals("en 5500 Two", shown.poll(5, TimeUnit.SECONDS));
        timer[0].stopTimer();
    }

    @Test
    public void subtitleCuesUpToTheFileEndWithOrWithoutBodyEndAndOfClassesNamedApartFromTheirLanguageAreKept() throws Exception {
        // The file is cut before the closing body and SAMI tags, and its class is renamed ENCC
        // while lang stays en. Lines must still be listed under en, taken from lang. Parsing runs
        // on another thread so a parse that never ends fails at the 5 s timeout.
        String cut = TIMED.replace(".en {", ".ENCC {").replace("class=\"en\"", "class=\"ENCC\"").replace("</body></SAMI>\n", "");
        SubtitleTrack track = (SubtitleTrack) Executors.newSingleThreadExecutor().submit(() -> SubtitleParser.parse(
                new ByteArrayInputStream(cut.getBytes("UTF-8")), "UTF-8", "cut.smi")).get(5, TimeUnit.SECONDS);
        List<?> en = (List<?>) track.getLinesByLang().get("en");
        assertEquals("One", ((SubtitleLine) en.get(0)).getText());
        assertEquals("Two", ((SubtitleLine) en.get(1)).getText());

        // the one-line file that a download saves beside its video
        File dir = Files.createTempDirectory("cc").toFile();
        // Each list gives a language code lc and a name n. loadFromCCs reads files named as the
        // base path, a dot, and that code.
        NameValueList english = new NameValueList();
        english.add("lc", "en");
        english.add("n", "English");
        NameValueList french = new NameValueList();
        french.add("lc", "fr");
        french.add("n", "French");
        Files.write(new File(dir, "clip.en").toPath(),
                "<transcript><text start=\"0.5\" dur=\"1\">One</text><text start=\"2.5\" dur=\"1\">Two</text></transcript>".getBytes("UTF-8"));
        Files.write(new File(dir, "clip.fr").toPath(), "<transcript><text start=\"4.5\" dur=\"1\">Trois</text></transcript>".getBytes("UTF-8"));
        VideoCC cc = new VideoCC();
        cc.loadFromCCs(dir + "/clip", Arrays.asList(english, french));
        // saveToSmi writes both languages into one SAMI file. Reparsing gives the transcript
        // starts in ms: 2.5 s becomes 2500 and 4.5 s becomes 4500.
        cc.saveToSmi(dir + "/clip.smi", Arrays.asList(english, french));
        SubtitleTrack saved = (SubtitleTrack) SubtitleParser.parse(
                new FileInputStream(new File(dir, "clip.smi")), "UTF-8", "clip.smi");
        assertEquals(2, saved.getStyles().size());
        List<?> savedEn = (List<?>) saved.getLinesByLang().get("en");
        assertEquals(2500, ((SubtitleLine) savedEn.get(1)).getTime());
        assertEquals("Two", ((SubtitleLine) savedEn.get(1)).getText());
        assertEquals(4500, ((SubtitleLine) ((List<?>) saved.getLinesByLang().get("fr")).get(0)).getTime());
    }
}
