/*
 * Tests the download service without screens. setUp starts the local ApiServer and takes the
 * DownloadManager that DownloadService returns from onBind. The tests add VideoTask objects to it,
 * run the main looper while the download threads work, and read its task list, its running jobs
 * and the server's request log. Tasks added through add are recorded so that tearDown can stop
 * them, and tearDown also sets @dtc back to 2. The store test builds TaskStore instances directly
 * on its own table and deletes its rows afterwards.
 */
package com.lanreza.eletube.download.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download service's rules: scheduling, range splitting and resume, the task store. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private ApiServer server;
    private DownloadManager manager;
    /**
     * Every task add put into the manager, so tearDown can stop them even after a failed
     * assertion.
     */
    private final List<MTVideoTask> added = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = com.lanreza.eletube.AppRunner.startServer();
        // The service is created but never started; the tests work on the object its onBind
        // returns.
        manager = (DownloadManager) Robolectric.buildService(DownloadService.class).create().get().onBind(null);
    }

    @After
    public void tearDown() {
        for (MTVideoTask t : added) manager.stopTask(t, true);
        AppConfig.putSetting("@dtc", "2");
        server.stop();
    }

    private MTVideoTask add(String title, String path) throws Exception {
        VideoItem item = new VideoItem();
        item.put("#title", title);
        item.put("@url", server.baseUrl() + path);
        item.makeFileName();
        // The name ends in .mp4.vm and carries nanoTime, so a repeated title still gets its own
        // file.
        VideoTask t = new VideoTask(item, AppConfig.getSetting("gPathDonload") + title + System.nanoTime() + ".mp4.vm");
        // addNewTask returns the new index; the scan of taskList then picks the manager's own
        // MTVideoTask for it, the object the tests watch.
        int id = (int) manager.addNewTask(t);
        Thread.sleep(5);
        for (Object o : manager.taskList) if (((MTVideoTask) o).index == id) added.add((MTVideoTask) o);
        return added.get(added.size() - 1);
    }

    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Each round runs the main looper's queued work, which includes starting jobs, and
            // gives the download threads 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private List<VideoTask> running() {
        List<VideoTask> out = new ArrayList<>();
        // downloaders holds the running jobs in start order; each one is mapped to its task.
        for (Object job : manager.downloaders) out.add(((DownloadJob) job).getTask());
        return out;
    }

    @Test
    public void schedulerRunsAtMostDtcJobsOldestFirst() throws Exception {
        // At 3000 B/s the first job is still running through every check that follows.
        server.setMediaBytesPerSecond(3000);
        AppConfig.putSetting("@dtc", "1");
        MTVideoTask first = add("first", "/media/VidCook0001.mp4");
        MTVideoTask second = add("second", "/media/VidCook0002.mp4");
        MTVideoTask third = add("third", "/media/VidTrain001.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        // With @dtc at 1, only the oldest task runs and the others wait as PENDING.
        assertEquals(List.of(first), running());
        assertEquals(TaskStatus.PENDING, second.status);

        // A paused job frees its slot for the oldest waiting task; a retried one queues as the newest.
        manager.pauseTask(first);
        manager.startTask(first, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(second), running());
        manager.applySetting("@dtc", "3");
        shadowOf(Looper.getMainLooper()).idle();
        // Raising the limit to 3 starts third, then first, which was queued again after third.
        assertEquals(List.of(second, third, first), running());
        // Out of range (1..4) means 2: no free slot with three running.
        AppConfig.putSetting("@dtc", "9");
        // hasFreeSlot reads the setting on each call: 9 falls back to 2, fewer than the 3 running;
        // 4 leaves one slot.
        assertFalse(manager.hasFreeSlot());
        AppConfig.putSetting("@dtc", "4");
        assertTrue(manager.hasFreeSlot());
    }

    @Test
    public void fourRangesOnWifiAndAResumeAfterARestartContinuesEachRange() throws Exception {
        // The private instance field of AppConfig is read by reflection to reach its context, and
        // through it the ConnectivityManager.
        Context appContext = ((AppConfig) instance()).context;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // A connected WIFI network replaces the active one; finally puts the mobile one back for
        // the other tests.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            server.setMediaBytesPerSecond(20000);
            MTVideoTask task = add("wifi", "/media/VidCook0001.mp4");
            until("some bytes of every range", () -> task.segments != null && task.segments.size() == 4
                    && task.segments.stream().allMatch(r -> r.currentOffset > r.startOffset));
            assertEquals(4, task.video.getLong("thread_count", 0));
            // 262144 bytes over four ranges is 65536 each; the last range ends at 262143, the
            // file's last byte.
            assertEquals("[0-65536, 65536-131072, 131072-196608, 196608-262143]", ranges(task));
            manager.pauseTask(task);
            // updateTaskPart writes the current ranges to the store, which the new service reads
            // back.
            manager.taskList.updateTaskPart(task);

            // A new service reads the ranges back and asks each from where it stopped.
            String saved = task.segments.toString();
            DownloadManager restarted = (DownloadManager) Robolectric.buildService(DownloadService.class).create().get().onBind(null);
            MTVideoTask loaded = null;
            for (Object o : restarted.taskList) if (((MTVideoTask) o).index == task.index) loaded = (MTVideoTask) o;
            assertEquals(TaskStatus.PAUSE, loaded.status);
            assertEquals(saved, loaded.segments.toString());
            long done = 0;
            for (ByteRange r : loaded.segments) done += r.currentOffset - r.startOffset;
            // On loading, downloadedBytes is the sum of currentOffset minus startOffset over the
            // ranges, and resumeOffset is the first range's currentOffset.
            assertEquals(done, loaded.downloadedBytes);
            assertEquals(loaded.segments.get(0).currentOffset, loaded.resumeOffset);
            java.util.Set<String> expected = new java.util.HashSet<>();
            // Each range must be asked for from its currentOffset to its endOffset; the jobs run
            // in parallel, so the order is not checked.
            for (ByteRange r : loaded.segments) expected.add("GET /media/VidCook0001.mp4 bytes=" + r.currentOffset + "-" + r.endOffset);
            server.setMediaBytesPerSecond(0);
            int before = server.mediaRequests().size();
            restarted.startTask(loaded, false);
            MTVideoTask finished = loaded;
            until("done", () -> finished.status == TaskStatus.DONE);
            assertEquals(expected, new java.util.HashSet<>(server.mediaRequests().subList(before, server.mediaRequests().size())));
            assertTrue(java.util.Arrays.equals(server.fileBytes("VidCook0001.mp4"), Files.readAllBytes(new File(finished.filePath).toPath())));
            // Added to the list so that tearDown stops it as well.
            added.add(finished);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(mobile);
        }
    }

    @Test
    public void aClientWhoseProcessDiedLeavesTheOthersTheirUpdates() throws Exception {
        List<TaskStatus> told = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The first callback throws DeadObjectException, as a call into a dead client's process
        // does; the second must still hear every change up to DONE.
        manager.registerCallback(new DownloadCallbackStub() {
            @Override
            public void onTaskChanged(VideoTask task) throws android.os.RemoteException {
                throw new android.os.DeadObjectException();
            }
        });
        manager.registerCallback(new DownloadCallbackStub() {
            @Override
            public void onTaskChanged(VideoTask task) {
                told.add(task.status);
            }
        });
        MTVideoTask task = add("told", "/media/VidMusic001.mp4");
        until("done", () -> task.status == TaskStatus.DONE);
        until("told done", () -> told.contains(TaskStatus.DONE));
    }

    private static Object instance() throws Exception {
        java.lang.reflect.Field f = AppConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        return f.get(null);
    }

    private static String ranges(MTVideoTask task) {
        List<String> out = new ArrayList<>();
        for (ByteRange r : task.segments) out.add(r.startOffset + "-" + r.endOffset);
        return out.toString();
    }

    @Test
    public void storeKeepsRangesHidesLostFilesAndCountsHlsSegmentsOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The vlRules table keeps this test's rows apart, and finally deletes them.
        TaskStore store = new TaskStore(context, "vlRules");
        File dir = new File(AppConfig.getSetting("gPathDonload"));
        dir.mkdirs();
        MTVideoTask ranged = task(1, "ranged.mp4.vm", "mp4", TaskStatus.DOWNLOADING);
        ranged.totalSize = 1000;
        // 1000 bytes in 3 ranges gives 0-333, 333-666 and 666-999.
        ranged.splitIntoSegments(3);
        ranged.segments.get(0).currentOffset = 100;
        ranged.segments.get(2).currentOffset = 700;
        store.addTask(ranged);
        // addTask stores the task and updateTaskPart its ranges.
        store.updateTaskPart(ranged);
        // A DONE task whose file gone.mp4 was never written; the reloaded store leaves it out.
        store.addTask(task(2, "gone.mp4", "mp4", TaskStatus.DONE));
        MTVideoTask hls = task(3, "hlsrules.m3u8.vm", "m3u8", TaskStatus.PAUSE);
        // The playlist names 1.ts and 11.ts, but only 1.ts (100 bytes) is written, in the hlsrules
        // folder.
        Files.write(new File(hls.filePath).toPath(), "#EXTM3U\n#EXTINF:4,\n1.ts\n#EXTINF:4,\n11.ts\n".getBytes());
        new File(dir, "hlsrules").mkdirs();
        Files.write(new File(dir, "hlsrules/1.ts").toPath(), new byte[100]);
        store.addTask(hls);

        TaskStore loaded = new TaskStore(context, "vlRules");
        try {
            // Two of the three tasks come back: the DONE one with no file is dropped.
            assertEquals(2, loaded.size());
            MTVideoTask r = (MTVideoTask) loaded.get(0);
            // A task saved as DOWNLOADING loads as PAUSE.
            assertEquals(TaskStatus.PAUSE, r.status);
            // Each range prints its currentOffset and then [start-end]; the middle range was never
            // written, so its currentOffset is still its start of 333.
            assertEquals("100[0-333]333[333-666]700[666-999]", r.segments.toString());
            // (100 - 0) + (333 - 333) + (700 - 666) = 134 bytes.
            assertEquals(100 + 34, r.downloadedBytes);
            assertEquals(100, r.resumeOffset);
            MTVideoTask h = (MTVideoTask) loaded.get(1);
            assertEquals(100, h.downloadedBytes);
            // One of the two listed segments is on disk, giving 50% progress, while
            // downloadedBytes counts the 100 bytes of 1.ts.
            assertEquals(50f, h.getProgress(), 0.01f);
            // A segment URL that is the tail of another one leaves that one whole.
            String rewritten = M3u8Playlist.rewriteM3u8Urls(hls.filePath, "http://p/");
            assertTrue(rewritten, rewritten.contains("\nhttp://p/1.ts\n") && rewritten.contains("\nhttp://p/11.ts\n"));
        } finally {
            TaskStore.database.delete("vlRules", null, null);
        }
    }

    private static MTVideoTask task(int index, String name, String format, TaskStatus status) {
        VideoItem item = new VideoItem();
        item.put("#title", name);
        item.put("@format", format);
        // Wraps a VideoTask in an MTVideoTask; index and status are set by hand because no manager
        // assigns them here.
        MTVideoTask t = new MTVideoTask(new VideoTask(item, AppConfig.getSetting("gPathDonload") + name));
        t.index = index;
        t.status = status;
        return t;
    }
}
