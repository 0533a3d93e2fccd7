/*
 * Runs the download screens end to end. Each test starts the local ApiServer, opens home, taps its
 * download header to reach DownloadActivity and adds tasks through the DownloadClient singleton.
 * It then waits on the task objects, the rows of the two tabs and the files on disk. Helpers find
 * a task's entry in the client's lists by index, find each tab's DownloadFragment through the
 * client's dispatcher listeners, and read a row's texts once the list shows it. setUp unbinds the
 * singleton so home binds it afresh. tearDown deletes every task from both lists and resets the
 * server speed before stopping it.
 */
package com.lanreza.eletube.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.server.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download jobs as the app joins them: home -> download header, tasks added through DownloadClient. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    private ApiServer server;
    private DownloadClient client;
    /**
     * Set by openDownloads: main is kept to read the home header's task count, and screen is kept
     * to click the header buttons and to tell this screen's tabs from those of earlier instances.
     */
    private MainActivity main;
    private DownloadActivity screen;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        // The client is a singleton: let this test's home screen bind it to this test's service.
        DownloadClient.getInstance().unbindServer(RuntimeEnvironment.getApplication());
        // Read after the unbind, so the field holds the same singleton that the home screen binds
        // next.
        client = DownloadClient.getInstance();
    }

    @After
    public void tearDown() {
        // Puts the throttle back to 0, the value the tests set when they let a download run to its
        // end.
        server.setMediaBytesPerSecond(0);
        // Leaves no task behind in the shared task database for later tests.
        for (boolean done : new boolean[] {false, true}) {
            // deleteTasks removes the ticked tasks, so every task of the list is ticked first;
            // done false is the downloading list and true the finished one.
            for (Object t : client.getTasks(done)) ((VideoTask) t).selected = true;
            client.deleteTasks(true, done);
        }
        server.stop();
    }

    /** Launcher -> home -> the download header. */
    private void openDownloads() {
        // launchHome reaches MainActivity through the launcher; lay_download is the home header
        // whose click starts DownloadActivity.
        main = AppRunner.launchHome();
        main.findViewById(R.id.lay_download).performClick();
        screen = (DownloadActivity) AppRunner.follow(main);
    }

    private VideoItem item(String title, String format, String path) {
        VideoItem item = new VideoItem();
        // The nanoTime suffix keeps titles distinct between tasks and between runs; the HLS test
        // also uses the title as a folder name.
        item.put("#title", title + " " + System.nanoTime() % 100000);
        item.put("@format", format);
        item.put("@url", server.baseUrl() + path);
        item.makeFileName();
        return item;
    }

    /** Waits up to 20 s, letting the main looper's clock run. */
    static void until(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time while idle advances the main looper by 20 ms per
        // round; the sleep gives the download threads real time to run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            AppRunner.idle(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds lets the updates posted by that last step run
        // before the caller reads any views.
        AppRunner.idle(Duration.ofMillis(20));
    }

    private VideoTask find(boolean done, VideoTask t) {
        // Matches by index, so the object addTask returned finds its entry in either list; returns
        // null when that list has no such task.
        for (Object o : client.getTasks(done)) if (((VideoTask) o).index == t.index) return (VideoTask) o;
        return null;
    }

    private DownloadFragment tab(boolean done) {
        // Each DownloadFragment registers a TaskListenerImpl with the dispatcher. Filtering on
        // activity skips fragments of earlier screens, and isFinishedTab picks the downloading or
        // the finished tab.
        for (Object l : client.dispatcher.listeners) {
            DownloadFragment f = ((TaskListenerImpl) l).fragment;
            if (f.activity == screen && f.isFinishedTab == done) return f;
        }
        throw new AssertionError("no tab");
    }

    /** The row of the task on the tab, once the list shows it. */
    private View row(boolean done, VideoTask t) {
        // Rows use the task index as their view id, so findViewById on the list finds a task's row
        // once the adapter has laid it out.
        until("row of " + t.video.getTitle(), () -> tab(done).listView.findViewById(t.index) != null);
        return tab(done).listView.findViewById(t.index);
    }

    private List<String> rowTexts(boolean done, VideoTask t) {
        return AppRunner.texts(row(done, t));
    }

    private byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void addedTaskShowsUnderDownloadingThenPausesResumesAndFinishes() throws Exception {
        openDownloads();
        // At 40000 B/s the 262144-byte file takes about 6.5 s, long enough to see progress, pause
        // it and resume it.
        server.setMediaBytesPerSecond(40000);
        VideoTask task = client.addTask(item("Plain", "mp4", "/redirect/VidCook0001.mp4"));
        // The speed and the byte count are both checked so that the row has a percentage and a
        // rate to show.
        until("downloading", () -> task.status == TaskStatus.DOWNLOADING && task.speed > 0 && task.downloadedBytes > 0);
        List<String> texts = rowTexts(false, task);
        assertEquals(task.video.getTitle(), texts.get(0));
        // The row's texts in order are the title, the size, the percentage and the speed.
        assertEquals("256KB", texts.get(1));
        assertTrue(texts.toString(), texts.get(2).endsWith("%") && texts.get(3).endsWith("/s"));
        // The home header counts unfinished tasks: 1 here, and hidden once the task is done.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_download_num)).getText().toString());

        // The click pauses at once on the main thread, so the status is PAUSE before any wait.
        row(false, task).findViewById(R.id.btnVideoDownload).performClick();
        assertEquals(TaskStatus.PAUSE, task.status);
        until("paused row", () -> rowTexts(false, task).contains("pause"));
        server.setMediaBytesPerSecond(0);
        // The request log size is taken before resuming so that only the resumed requests are
        // checked.
        int before = server.mediaRequests().size();
        row(false, task).findViewById(R.id.btnVideoDownload).performClick();
        until("done", () -> find(true, task) != null);

        // Resumed where each range stopped (2 ranges on mobile), after one redirect; saved under its final name.
        List<String> resumed = server.mediaRequests().subList(before, server.mediaRequests().size());
        assertEquals(2, resumed.size());
        // bytes=0- would refetch the whole file and bytes=0-131072 would restart the first half of
        // 262144 bytes from its start; neither may appear.
        for (String r : resumed) assertFalse(r, r.endsWith("bytes=0-") || r.contains(" bytes=0-131072"));
        // Only one request in the whole log went through /redirect, so the resume went straight to
        // the redirect's target.
        assertEquals(1, server.mediaRequests().stream().filter(r -> r.startsWith("GET /redirect/")).count());
        // The finished path no longer ends in .vm.
        assertFalse(task.filePath.endsWith(".vm"));
        assertArrayEquals(server.fileBytes("VidCook0001.mp4"), bytes(task.filePath));
        assertTrue(rowTexts(true, task).containsAll(List.of(task.video.getTitle(), "256KB", "mp4")));
        assertEquals(View.GONE, main.findViewById(R.id.tv_download_num).getVisibility());
    }

    @Test
    public void hlsStreamIsFetchedWithItsKeyAndDecrypted() throws Exception {
        openDownloads();
        // The playlist becomes the task file, and its segments and key go into a folder beside it
        // named after the title.
        VideoTask task = client.addTask(item("Stream", "m3u8", "/hls/VidHlsDemo1/index.m3u8"));
        until("done", () -> find(true, task) != null);
        assertTrue(task.filePath, task.filePath.endsWith(".m3u8") && new File(task.filePath).isFile());
        File dir = new File(new File(task.filePath).getParent(), task.video.getTitle());
        for (int n = 1; n <= 3; n++) {
            // Each of the 3 segments must equal MediaFiles.hlsPlainSegment, the decrypted bytes,
            // and no .ts.vm part may remain.
            assertArrayEquals(MediaFiles.hlsPlainSegment("VidHlsDemo1", n, 18800), bytes(dir + "/" + n + ".ts"));
            assertFalse(new File(dir, n + ".ts.vm").exists());
        }
        // The key is saved next to the segments in a file named key.
        assertArrayEquals(MediaFiles.hlsKey("VidHlsDemo1"), bytes(dir + "/key"));
    }

    @Test
    public void ccTracksAreMergedIntoSmi() throws Exception {
        openDownloads();
        VideoItem item = item("Captioned", "mp4", "/media/VidMusic001.mp4");
        String cc = server.baseUrl() + "/cc/VidMusic001/";
        // Two caption tracks, en and fr, each with its own URL on the server.
        item.put("#url_cc", "[{\"lc\":\"en\",\"u\":\"" + cc + "en.xml\",\"n\":\"English\"},"
                + "{\"lc\":\"fr\",\"u\":\"" + cc + "fr.xml\",\"n\":\"French\"}]");
        VideoTask task = client.addTask(item);
        until("done", () -> find(true, task) != null);
        // The .smi may appear after the task is listed as done, so it is waited for on its own.
        until("smi", () -> new File(task.filePath + ".smi").isFile());
        String smi = new String(bytes(task.filePath + ".smi"), "UTF-8");
        assertTrue(smi, smi.contains(".en { Name:English") && smi.contains(".fr { Name:French")
                && smi.contains("<SYNC Start=500><P class='en'>[en] Street") && smi.contains("<P class='fr'>[fr] Session"));
        // The per-language .cc.en and .cc.fr files are gone once they are merged.
        assertFalse(new File(task.filePath + ".cc.en").exists() || new File(task.filePath + ".cc.fr").exists());
        // The row was drawn before the .smi existed, so the adapter is refreshed for the CC icon
        // to show.
        tab(true).adapter.notifyDataSetChanged();
        until("CC icon", () -> row(true, task).findViewById(R.id.ivVideoCC).getVisibility() == View.VISIBLE);
    }

    @Test
    public void separateAudioIsFetchedAndMerged() throws Exception {
        openDownloads();
        VideoItem item = item("Dubbed", "mp4", "/media/VidSpace001.mp4");
        item.put("#url_audio", server.baseUrl() + "/media/VidSpace001.m4a");
        VideoTask task = client.addTask(item);
        until("done", () -> find(true, task) != null);
        // The audio track is fetched from its start in one request.
        assertTrue(server.mediaRequests().contains("GET /media/VidSpace001.m4a bytes=0-"));
        // The libvideo stand-in writes the video stream as the merge output.
        assertArrayEquals(server.fileBytes("VidSpace001.mp4"), bytes(task.filePath));
        // Neither the .audio part nor an extra .mp4 file is left next to the result.
        assertFalse(new File(task.filePath + ".audio").exists() || new File(task.filePath + ".mp4").exists());
    }

    @Test
    public void separateAudioOnOneRangeResumedWholeOrMissingStillEndsWithTheWholeVideo() throws Exception {
        openDownloads();
        // The current @dxthc value is kept and put back in finally, so later tests see it
        // unchanged.
        String threads = com.lanreza.eletube.AppConfig.getSetting("@dxthc");
        com.lanreza.eletube.AppConfig.putSetting("@dxthc", "1");
        try {
            server.setMediaBytesPerSecond(8000);
            VideoItem item = item("Resumed", "mp4", "/media/VidSpace001.mp4");
            // The stand-in sends HLS files whole whatever the Range asks: here as an audio track.
            item.put("#url_audio", server.baseUrl() + "/hls/VidHlsDemo1/1.ts");
            VideoTask resumed = client.addTask(item);
            VideoItem mute = item("Mute", "mp4", "/media/VidMusic001.mp4");
            mute.put("#url_audio", server.baseUrl() + "/media/NoSuchTrack.m4a");
            VideoTask missing = client.addTask(mute);
            // Waits for part of the audio in .audio.vm, then pauses and resumes with no limit, so
            // the audio resumes from a nonzero offset while the server still sends the whole file.
            until("part of the audio", () -> new File(resumed.filePath + ".audio.vm").length() > 0);
            row(false, resumed).findViewById(R.id.btnVideoDownload).performClick();
            server.setMediaBytesPerSecond(0);
            row(false, resumed).findViewById(R.id.btnVideoDownload).performClick();
            until("both done", () -> find(true, resumed) != null && find(true, missing) != null);
            assertArrayEquals(server.fileBytes("VidSpace001.mp4"), bytes(resumed.filePath));
            assertArrayEquals(server.fileBytes("VidMusic001.mp4"), bytes(missing.filePath));
            // The missing audio gives error code 404, yet the task still finishes with the whole
            // video alone.
            assertEquals(404, missing.video.getErrorCode());
        } finally {
            com.lanreza.eletube.AppConfig.putSetting("@dxthc", threads);
        }
    }

    /** Ticks the task's row in edit mode, as a tap on the row does. */
    private void select(VideoTask t) {
        DownloadFragment f = tab(false);
        for (int i = 0; i < f.adapter.getCount(); i++) {
            // performItemClick with the row, its position and id does what a tap does in edit
            // mode; the loop finds the position by index.
            if (((VideoTask) f.adapter.getItem(i)).index == t.index) f.listView.performItemClick(row(false, t), i, i);
        }
    }

    /** The delete bar's button, then the dialog with "also delete the files" set as asked. */
    private void deleteSelected(boolean withFiles) {
        tab(false).deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chkBackground)).setChecked(withFiles);
        dialog.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void pauseAllResumeAllAndSelectDeleteWithAndWithoutFiles() throws Exception {
        openDownloads();
        // At 10000 B/s both downloads keep running while the buttons are used.
        server.setMediaBytesPerSecond(10000);
        VideoTask a = client.addTask(item("First", "mp4", "/media/VidTrain001.mp4"));
        VideoTask b = client.addTask(item("Second", "mp4", "/media/VidCook0002.mp4"));
        until("both downloading", () -> a.downloadedBytes > 0 && b.downloadedBytes > 0);
        until("header", () -> screen.findViewById(R.id.btnAllPause).isShown());
        screen.findViewById(R.id.btnAllPause).performClick();
        until("both paused", () -> rowTexts(false, a).contains("pause") && rowTexts(false, b).contains("pause"));
        int before = server.mediaRequests().size();
        // The sleeps give the service threads real time between the pause and resume clicks.
        Thread.sleep(350);
        screen.findViewById(R.id.btnAllResume).performClick();
        // Resume all sets both tasks to PENDING at once; each then asks for its two ranges again,
        // hence at least 4 new requests.
        assertTrue(a.status == TaskStatus.PENDING && b.status == TaskStatus.PENDING);
        until("ranges requested again", () -> server.mediaRequests().size() >= before + 4);
        Thread.sleep(350);
        screen.findViewById(R.id.btnAllPause).performClick();
        until("both paused again", () -> rowTexts(false, a).contains("pause") && rowTexts(false, b).contains("pause"));

        screen.findViewById(R.id.btnDelete).performClick();
        select(a);
        // The delete button's label counts the ticked rows.
        assertEquals("Delete(1)", tab(false).deleteButton.getText().toString());
        deleteSelected(false);
        until("first deleted", () -> find(false, a) == null);
        // Without the checkbox the partial file stays on disk; the test removes it itself at the
        // end.
        assertTrue("file kept", new File(a.filePath).exists());
        screen.findViewById(R.id.btnDelete).performClick();
        select(b);
        deleteSelected(true);
        until("second deleted", () -> find(false, b) == null);
        assertFalse("file deleted", new File(b.filePath).exists());
        // With both tasks gone, the downloading tab shows its empty layout.
        assertEquals(View.VISIBLE, tab(false).getView().findViewById(R.id.layEmptyDownload).getVisibility());
        new File(a.filePath).delete();
    }

    @Test
    public void expiredLinkFailsAndAChangedFileAsksThenDownloadsAfresh() throws Exception {
        openDownloads();
        // The server has no file at this path; the test expects error -9002 and the row text (Link
        // expired)Fail.
        VideoTask gone = client.addTask(item("Gone", "mp4", "/media/NoSuchVideo.mp4"));
        VideoItem changedItem = item("Changed", "mp4", "/media/VidMusic001.mp4");
        // The size differs from the served file's 262144 bytes, and with pageUrl set the test
        // expects that task to fail with -2061.
        changedItem.put("size", "100000");
        changedItem.put("pageUrl", server.baseUrl() + "/page/VidMusic001");
        VideoTask changed = client.addTask(changedItem);
        until("both failed", () -> gone.status == TaskStatus.FAILURE && changed.status == TaskStatus.FAILURE);
        assertTrue(rowTexts(false, gone).contains("(Link expired)Fail"));
        assertEquals(-9002, gone.video.getErrorCode());
        assertEquals(-2061, changed.video.getErrorCode());
        assertTrue(rowTexts(false, changed).contains("Fail"));

        // Tapping the failed changed task opens a prompt; here the negative button is the one that
        // starts the download again.
        row(false, changed).findViewById(R.id.btnVideoDownload).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The download File has change， we will Re-download it.", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until("downloaded afresh", () -> find(true, changed) != null);
        // The new download yields the server's whole file.
        assertArrayEquals(server.fileBytes("VidMusic001.mp4"), bytes(changed.filePath));
    }

    @Test
    public void finishedTasksPlayInstallShareAndSurviveARestart() throws Exception {
        openDownloads();
        VideoTask video = client.addTask(item("Keep", "mp4", "/media/VidJump0001.mp4"));
        // createTask builds an APK update task straight from a URL and title rather than from a
        // VideoItem.
        VideoTask apk = client.createTask(server.baseUrl() + "/apk/eletube_1.1.apk", "Update 1.1", "-1", "update", "1.1");
        until("both done", () -> find(true, video) != null && find(true, apk) != null);
        // A finished APK opens the installer by itself, and again from its row.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.filePath, install.getDataString());
        row(true, apk).findViewById(R.id.btn_download_play).performClick();
        assertEquals(install.getDataString(), shadowOf(screen).getNextStartedActivity().getDataString());

        row(true, video).findViewById(R.id.btn_download_play).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        // Playing a video opens NewPlayerActivity with the task as the videoEntity parcelable.
        assertEquals("com.lanreza.eletube.media.player.activity.NewPlayerActivity", play.getComponent().getClassName());
        assertEquals(video.filePath, ((VideoTask) play.getParcelableExtra("videoEntity")).filePath);
        row(true, video).findViewById(R.id.btnVideoShare).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.shareBluetooth));

        // A new service process reads the tasks back from its store.
        AppRunner.startHost().stop();
        // Unbinding makes openDownloads bind the client to the new service, which has to load both
        // tasks from its store.
        client.unbindServer(RuntimeEnvironment.getApplication());
        openDownloads();
        until("restored", () -> find(true, video) != null && find(true, apk) != null);
        // The restored task keeps its file path.
        assertEquals(video.filePath, find(true, video).filePath);
        assertTrue(rowTexts(true, video).contains(video.video.getTitle()));
    }

    @Test
    public void notificationsShowProgressAndResultAndTheirTapsOpenTheTabs() throws Exception {
        openDownloads();
        // At 30000 B/s the progress notification is up long enough to be read.
        server.setMediaBytesPerSecond(30000);
        VideoTask task = client.addTask(item("Noted", "mp4", "/media/VidMusic001.mp4"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications use the task index as their id; the progress one must carry a content
        // intent whose fource extra is Video.Tasks.
        until("progress notification", () -> task.downloadedBytes > 0 && shadowOf(nm).getNotification(task.index) != null
                && "Video.Tasks".equals(shadowOf(shadowOf(nm).getNotification(task.index).contentIntent).getSavedIntent().getStringExtra("fource")));
        Notification progress = shadowOf(nm).getNotification(task.index);
        Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
        // The progress notification uses the custom download_notify_ex layout.
        assertEquals(R.layout.download_notify_ex, progress.contentView.getLayoutId());
        server.setMediaBytesPerSecond(0);
        until("done", () -> find(true, task) != null);
        // When the task is done, a result notification with the same id replaces the progress one.
        Notification result = shadowOf(nm).getNotification(task.index);
        assertEquals("Download done!", result.tickerText.toString());
        Intent tapDone = shadowOf(result.contentIntent).getSavedIntent();
        assertEquals("Video.Done", tapDone.getStringExtra("fource"));

        // Starting the result tap's intent opens home, which starts DownloadActivity with index 1,
        // the finished tab.
        Activity home = AppRunner.start(tapDone);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index", 0));
        DownloadActivity downloads = (DownloadActivity) AppRunner.start(opened);
        assertEquals(1, ((ViewPager) downloads.findViewById(R.id.vp_download)).getCurrentItem());
        // The progress tap leads to index 0, the downloading tab.
        assertEquals(0, ((Intent) AppRunner.start(tap).getIntent()).getIntExtra("index", 0));
    }

    @Test
    public void storageTextAndFolderButton() throws Exception {
        String path = com.lanreza.eletube.AppConfig.getSetting("gPathDonload");
        // 262144 blocks in all and 131072 free at Robolectric's 4096-byte block size give
        // 1073741824 bytes (1.00G) total and 0.50G free.
        org.robolectric.shadows.ShadowStatFs.registerStats(path, 262144, 131072, 131072);
        openDownloads();
        assertEquals("Free:0.50G  Total:1.00G", ((TextView) tab(false).getView().findViewById(R.id.tvSdcardInfo)).getText().toString());
        // The finished tab shows the storage path in place of free space.
        assertEquals("Storage path:" + path, ((TextView) tab(true).getView().findViewById(R.id.tvSdcardInfo)).getText().toString());
        // No removable card under the host (one external files dir): the folder button stays hidden.
        assertEquals(View.GONE, tab(false).getView().findViewById(R.id.ibtn_folder).getVisibility());
    }
}
