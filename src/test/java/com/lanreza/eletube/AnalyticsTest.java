/*
 * Tests the analytics path end to end against a local ApiServer and a DownloadService binder,
 * which AppRunner.startHost sets up before each test. The server is stopped after each test. The
 * helper events merges two sources into flat lists of the form [action, name1, value1, ...]:
 * entries still held by the uploader (the current batch and the queued batches) and entries the
 * server has received. logged matches an event from either source. sent counts only what reached
 * the server. The tests cover events raised in the UI and sent across the binder, batching with
 * failed uploads, retries and leftover files, and the crash handler.
 */
package com.lanreza.eletube;

import android.app.Activity;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;

import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.service.DownloadInterface;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.share.CrashReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Analytics: events reach url_log through the uploader's batches; crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Every event the uploader holds or the server received, as [action, name1, value1, ...]. */
    private static List<List<String>> events(ApiServer server) {
        List<List<String>> out = new ArrayList<>();
        // This cast assumes the Analytics singleton's sink is an AnalyticsUploader; the first test
        // relies on the app having installed one.
        AnalyticsUploader up = (AnalyticsUploader) Analytics.getInstance().sink;
        List<Object> held = new ArrayList<>();
        // Both lists are copied while holding the uploader's monitor, so the snapshot of the
        // current batch and the queue is taken together.
        synchronized (up) {
            if (up.current != null) held.addAll(up.current);
            for (Object b : up.batches) held.addAll((List<?>) b);
        }
        for (Object o : held) {
            List<?> e = (List<?>) o;
            List<String> ev = new ArrayList<>();
            ev.add((String) e.get(0));
            // Held entries keep the action at index 0 and name/value pairs from index 3 on;
            // indices 1 and 2 are skipped. For example, ["binder_relay", "wifi", "1", "k", "v"]
            // becomes ["binder_relay", "k", "v"].
            for (int i = 3; i < e.size(); i++) ev.add((String) e.get(i));
            out.add(ev);
        }
        // Server entries give action_code followed by log_content's keys and values in the JSON
        // iteration order. A missing log_content leaves only the action.
        for (JSONObject o : server.logEntries()) {
            List<String> ev = new ArrayList<>();
            ev.add(o.optString("action_code"));
            JSONObject c = o.optJSONObject("log_content");
            // When c is null the iterator is null and the loop body never runs.
            for (java.util.Iterator<String> k = c == null ? null : c.keys(); k != null && k.hasNext(); ) {
                String name = k.next();
                ev.add(name);
                ev.add(c.optString(name));
            }
            out.add(ev);
        }
        return out;
    }

    /** True when an event with this action and these name/value pairs was logged in this process. */
    public static boolean logged(ApiServer server, String action, String... pairs) {
        for (List<String> ev : events(server)) {
            if (!ev.get(0).equals(action)) continue;
            boolean all = true;
            for (int i = 0; i < pairs.length; i += 2) {
                // A name counts only at an odd index, because names sit at 1, 3, 5 and so on, and
                // only when the next element equals the wanted value. In [header, from, home,
                // action, search] the pair action/search is found at 3, and element 4 is search,
                // so it matches.
                int at = ev.indexOf(pairs[i]);
                all &= at > 0 && at % 2 == 1 && at + 1 < ev.size() && ev.get(at + 1).equals(pairs[i + 1]);
            }
            // Every pair must match within one event. With no pairs given, any event with that
            // action matches.
            if (all) return true;
        }
        return false;
    }

    private static boolean sent(ApiServer server, String action) {
        return server.logActions().contains(action);
    }

    @Test
    public void eventsLoggedInTheAppReachUrlLog() throws Exception {
        MainActivity main = AppRunner.launchHome();
        AnalyticsUploader up = (AnalyticsUploader) Analytics.getInstance().sink;
        // Tapping search on home raises the header event with from=home and action=search that is
        // asserted below.
        main.findViewById(R.id.laySearch).performClick();
        // The UI process's sink (DownloadClient, set on connect) hands events over the binder; on a
        // device that binder is the remote proxy, which marshals them to the service's sendAnalytics.
        DownloadClient.getInstance().onBatchReady(new ArrayList<>(Arrays.asList("binder_relay", "wifi", "1", "k", "v")));
        // Reflection reads DownloadClient's private service and wraps its binder in the proxy
        // class, so sendAnalytics runs through the proxy's marshalling as it would across
        // processes.
        Field service = DownloadClient.class.getDeclaredField("service");
        service.setAccessible(true);
        Constructor<?> proxy = Class.forName("com.lanreza.eletube.download.service.DownloadInterfaceProxy").getDeclaredConstructor(IBinder.class);
        proxy.setAccessible(true);
        ((DownloadInterface) proxy.newInstance(((IInterface) service.get(DownloadClient.getInstance())).asBinder()))
                .sendAnalytics(Arrays.asList("binder_remote", "wifi", "2", "k", "w"));
        synchronized (up) {
            if (up.current != null) up.current.createdTime -= 121; // idle for more than 120 s
        }
        new FlushTimerTask(up, Analytics.getInstance()).run(); // the 60 s timer's tick
        // Waits until all three actions, the UI one and both binder ones, have reached the server.
        AppRunner.waitFor("upload", () -> sent(server, "header") && sent(server, "binder_relay")
                && sent(server, "binder_remote"));
        assertTrue(logged(server, "header", "from", "home", "action", "search"));
        assertTrue(logged(server, "binder_relay", "k", "v"));
        assertTrue(logged(server, "binder_remote", "k", "w"));
        // The last header entry the server received must carry a non-empty log_id and a log_time
        // made only of digits.
        JSONObject header = null;
        for (JSONObject o : server.logEntries()) if (o.optString("action_code").equals("header")) header = o;
        assertFalse(header.optString("log_id").isEmpty());
        assertTrue(header.optString("log_time").matches("\\d+"));
    }

    @Test
    public void uploaderBatchesRetriesAndRequeues() throws Exception {
        Analytics analytics = Analytics.getInstance();
        AnalyticsUploader up = new AnalyticsUploader(analytics, false);
        analytics.sink = up;
        // The first flush drains whatever earlier activity left queued, so the counts below start
        // from an idle uploader.
        up.flush();
        AppRunner.waitFor("leftover batches sent", () -> up.request == null && up.batches.isEmpty());
        // Ten entries stay in the current batch without a request. The eleventh closes the batch,
        // so current becomes null, and sends it, giving eleven batch_a entries at the server.
        for (int i = 1; i <= 10; i++) analytics.log("batch_a", "n", i);
        assertEquals("ten entries within 120 s wait", 10, up.current.size());
        assertNull(up.request);
        analytics.log("batch_a", "n", 11);
        assertNull(up.current);
        AppRunner.waitFor("batch a", () -> server.logActions().stream().filter("batch_a"::equals).count() == 11
                && up.request == null && up.batches.isEmpty());

        // A failed upload keeps the batch and its file for the next flush.
        String url = AppConfig.getSetting("url_log");
        // Pointing url_log at /nolog makes the next upload fail while the eleven batch_b entries
        // close a batch.
        AppConfig.putSetting("url_log", server.baseUrl() + "/nolog");
        for (int i = 1; i <= 11; i++) analytics.log("batch_b", "n", i);
        LogBatch b = (LogBatch) up.batches.get(0);
        AppRunner.waitFor("failed upload", () -> !server.calls("nolog").isEmpty() && up.request == null);
        // After the failure the queue holds exactly that batch, its file is still in logDir, and
        // the server has no batch_b.
        assertEquals(Arrays.asList(b), up.batches);
        assertTrue(new File(up.logDir, b.fileName).isFile());
        assertFalse(sent(server, "batch_b"));

        AppConfig.putSetting("url_log", url);
        // With the real URL back, one timer tick retries the batch. Success removes it from the
        // queue and deletes its file.
        new FlushTimerTask(up, analytics).run();
        AppRunner.waitFor("retried batch b", () -> sent(server, "batch_b") && up.batches.isEmpty());
        assertFalse(new File(up.logDir, b.fileName).exists());

        // Batch files left by a previous run are queued again; empty ones are deleted.
        analytics.log("batch_c");
        File leftover = new File(up.logDir, up.current.fileName);
        // An empty file in logDir, next to the file of the open batch_c batch, stands for files
        // left by an earlier run.
        File empty = new File(up.logDir, "1");
        assertTrue(empty.createNewFile());
        // Building a new uploader scans logDir: it deletes the empty file and queues the leftover
        // batch file, which its flush then sends.
        AnalyticsUploader restarted = new AnalyticsUploader(analytics, false);
        assertFalse(empty.exists());
        boolean queued = false;
        for (Object o : restarted.batches) queued |= ((LogBatch) o).fileName.equals(leftover.getName());
        assertTrue(queued);
        analytics.sink = restarted;
        restarted.flush();
        AppRunner.waitFor("leftover sent", () -> sent(server, "batch_c"));
    }

    @Test
    public void aCrashLogsFinishesTheActivitiesAndEndsTheProcess() {
        // Starting the launcher gives the crash handler an activity to finish and installs
        // CrashReporter as the default handler.
        Activity welcome = AppRunner.start(AppRunner.launcherIntent());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReporter);
        // A one-element array lets the anonymous SecurityManager record the exit status.
        int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        // CrashReporter ends with killProcess (recorded by ShadowProcess) and System.exit: refuse the exit.
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, so only the exit check is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded, then the exit is refused by throwing, so the test JVM
                // keeps running.
                exit[0] = status;
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        } finally {
            // The previous manager is restored in finally so later code can exit normally.
            System.setSecurityManager(old);
        }
        // The handler must have finished the activity, killed this pid, asked to exit with status
        // 0, and logged a crash event with StackTrace as its first name and the exception message
        // in the value.
        assertTrue(welcome.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, exit[0]);
        boolean crash = false;
        for (List<String> ev : events(server)) {
            crash |= ev.get(0).equals("crash") && ev.get(1).equals("StackTrace") && ev.get(2).contains("boom in test");
        }
        assertTrue(crash);
    }
}
