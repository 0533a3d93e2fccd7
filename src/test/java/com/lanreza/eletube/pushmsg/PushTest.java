/*
 * Drives push messaging end to end under Robolectric. Launching home starts AppService, whose ping
 * task asks a local test server for messages, and the tests check the rows stored in push_message
 * and the notifications posted. Because PushNotifier and PushMessageDBHelper hold a static
 * instance, setUp clears both by reflection before each test. Helpers read the shadow application
 * for started services, wait for given notification ids, count notifications carrying an "nid"
 * extra and query the table directly. Other tests send a notification's content intent or call
 * MainActivity.onNewIntent to check which screen a tap opens and that pushmsg_click is logged.
 */
package com.lanreza.eletube.pushmsg;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import com.lanreza.eletube.AnalyticsTest;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.trailer.TrailerDetailActivity;
import com.lanreza.eletube.utils.PrefsHelper;
import com.lanreza.eletube.video.VideoDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: AppService and its PingTask, stored and posted messages, taps, and AppReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ApiServer server;
    private Application app;
    /**
     * Shadow of the system notification manager; every check on posted notifications goes through
     * it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notifier and its database are process singletons: bind them to this test's application.
        for (Class<?> c : new Class<?>[] {PushNotifier.class, PushMessageDBHelper.class}) {
            // getDeclaredField sees only fields declared on that class itself, so this throws
            // NoSuchFieldException if either class renames its instance field.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The AppService start the app asked for last, or null. */
    private Intent startedAppService() {
        // Drains the whole started-service queue and keeps the last AppService intent. A second
        // call therefore returns null unless a new start has happened since, which
        // receiverStartsTheServiceUnlessItRuns relies on.
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AppService.class.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Launches home and creates the AppService it starts, as the system would. */
    private ServiceController<AppService> homeStartsService() {
        AppRunner.launchHome();
        return startService();
    }

    private ServiceController<AppService> startService() {
        Intent start = startedAppService();
        assertNotNull("home starts AppService", start);
        // Creating the service and calling startCommand with flags 0 and startId 1 on the captured
        // intent imitates the system delivering that start.
        return Robolectric.buildService(AppService.class, start).create().startCommand(0, 1);
    }

    private void waitForNotifications(int... ids) {
        // True only once every requested id has a posted notification, so the wait covers the
        // slowest of them.
        AppRunner.waitFor("notifications", () -> {
            for (int id : ids) {
                if (notifications.getNotification(id) == null) return false;
            }
            return true;
        });
    }

    /** Posted notifications that carry a push message (download notifications share the manager). */
    private int pushCount() {
        int n = 0;
        for (Notification x : notifications.getAllNotifications()) {
            // Only notifications whose content intent holds an nid count, so four push messages
            // plus a download notification give 4.
            n += x.contentIntent != null && shadowOf(x.contentIntent).getSavedIntent().hasExtra("nid") ? 1 : 0;
        }
        return n;
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private int rows(int msgId) {
        // Counts rows for one msgid straight from the notifier's database; try-with-resources
        // closes the cursor even when an assertion fails.
        try (Cursor c = PushNotifier.getInstance().dbHelper.getReadableDatabase()
                .rawQuery("select count(*) from push_message where msgid=?", new String[] {String.valueOf(msgId)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void homeStartsTheServiceWhosePingTaskPingsAndReschedules() {
        ServiceController<AppService> controller = homeStartsService();
        AppService service = controller.get();
        // The first ping sends lastid "0". The wait ends when its reply has stored "103" in
        // key_lastupdatetime, the value the next ping sends as lastid.
        AppRunner.waitFor("ping", () -> "103".equals(PrefsHelper.getString("key_lastupdatetime")));
        assertEquals(1, server.calls("ping").size());
        assertEquals("0", server.lastParams("ping").get("lastid"));

        // MainActivity starts the service on every create: that posts no second task.
        controller.startCommand(0, 2);
        // One checkInterval passes, so the ping task's check runs, but pingInterval has not
        // elapsed and no ping follows.
        AppRunner.idle(Duration.ofMillis(service.checkInterval));
        assertEquals("no second ping within pingInterval", 1, server.calls("ping").size());

        // Moving key_lastpingtime back by one pingInterval makes the next check due, so a second
        // ping goes out with lastid "103".
        PrefsHelper.putLong("key_lastpingtime", System.currentTimeMillis() - service.pingInterval);
        AppRunner.idle(Duration.ofMillis(service.checkInterval));
        AppRunner.waitFor("second ping", () -> server.calls("ping").size() == 2);
        assertEquals("103", server.lastParams("ping").get("lastid"));
    }

    @Test
    public void dueMessagesArePostedWithTheirStyleAndSound() throws Exception {
        // Timestamps are in seconds; both added messages began 10 seconds ago and end in an hour.
        // Message 124's image is expected to fail to load, which must give a text notification.
        long now = System.currentTimeMillis() / 1000L;
        server.addMessage(message(123, "fullpic", "Full", now - 10, now + 3600).put("image", "/img/msg_full.png"));
        server.addMessage(message(124, "singlepic", "No image", now - 10, now + 3600).put("image", "/none/x.png"));
        homeStartsService();
        // Besides the two added messages, the server's own list supplies 101, 102 and 103; the
        // assertions below show 103 is already expired.
        waitForNotifications(101, 102, 123, 124);
        Notification text = notifications.getNotification(101);
        assertEquals("New trailers", title(text));
        // The sound and vibration defaults follow each message: 101 gets the default sound and 102
        // the default vibration.
        assertEquals(Notification.DEFAULT_SOUND, text.defaults);
        assertTrue((text.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Notification pic = notifications.getNotification(102);
        assertEquals("The Silent Harbor", title(pic));
        assertEquals(Notification.DEFAULT_VIBRATE, pic.defaults);
        assertEquals(R.layout.notification_singlepic, pic.contentView.getLayoutId());
        assertEquals(R.layout.notification_fullpic, notifications.getNotification(123).bigContentView.getLayoutId());
        Notification fallback = notifications.getNotification(124);
        assertEquals("a failed image gives a text notification", "No image", title(fallback));
        assertTrue(fallback.contentView == null || fallback.contentView.getLayoutId() != R.layout.notification_singlepic);
        assertNull("expired message", notifications.getNotification(103));
        // Four push notifications (101, 102, 123, 124); the expired 103 is neither posted nor left
        // stored.
        assertEquals(4, pushCount());
        assertEquals(1, rows(101));
        assertEquals("expired rows are deleted", 0, rows(103));
    }

    @Test
    public void tappingANotificationOpensItsScreen() throws Exception {
        homeStartsService();
        waitForNotifications(102);
        // Sending 102's content intent starts MainActivity with nid "102". Starting that activity
        // then opens PremiereDetailActivity for "pm101" and logs the click under id 102.
        notifications.getNotification(102).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("102", tap.getStringExtra("nid"));
        Activity main = AppRunner.start(tap);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiereDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("pm101", detail.getStringExtra("id"));
        assertTrue(AnalyticsTest.logged(server, "pushmsg_click", "id", "102"));
    }

    @Test
    public void messagesAreDedupedByIdAndPostedOnlyWhenDue() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        // Message 120 begins in an hour, so it is stored but not posted; 121 ended 10 seconds ago,
        // so it is dropped on arrival.
        server.addMessage(message(120, "text", "Later", now + 3600, now + 7200));
        server.addMessage(message(121, "fullpic", "Gone", now - 20, now - 10));
        // The service is built without launching home; create alone is enough to start pinging.
        AppService service = Robolectric.buildService(AppService.class).create().get();
        waitForNotifications(101);
        assertNull("not yet begun", notifications.getNotification(120));
        assertEquals(1, rows(120));
        assertEquals("expired on arrival", 0, rows(121));

        // The server sends everything again: stored ids are neither stored twice nor posted again.
        server.addMessage(message(122, "text", "Now", now - 10, now + 3600));
        // Resetting the last update time to "0" and the ping time to 0 makes the next check ping
        // at once with lastid "0", so the server resends every message.
        PrefsHelper.putString("key_lastupdatetime", "0");
        PrefsHelper.putLong("key_lastpingtime", 0);
        waitForNotifications(102);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        AppRunner.idle(Duration.ofMillis(service.checkInterval));
        waitForNotifications(122);
        assertEquals("0", server.lastParams("ping").get("lastid"));
        assertEquals("Now", title(notifications.getNotification(122)));
        assertEquals("show_type 1: no sound or vibration", 0, notifications.getNotification(122).defaults);
        // Only 122 is new; 101 and 102 come back from the server but are neither posted again nor
        // stored twice.
        assertEquals(1, pushCount());
        assertEquals(1, rows(101));
        assertEquals(1, rows(120));
        assertEquals(0, rows(121));
    }

    /**
     * Every message uses show_type "1", which the dedupe test shows posts with no sound or
     * vibration defaults.
     */
    private static JSONObject message(int id, String style, String title, long begin, long end) throws Exception {
        return new JSONObject().put("id", id).put("style", style).put("show_type", "1").put("title", title)
                .put("msg", "m").put("show_begin_timestamp", begin).put("show_end_timestamp", end);
    }

    @Test
    public void nactionIsRoutedByType() throws Exception {
        MainActivity main = AppRunner.launchHome();
        // Consumes the start that launching home triggers, so each later getNextStartedActivity
        // sees only what a push routes to.
        shadowOf(main).getNextStartedActivity();
        String[][] cases = {
                {"movie_detail", "pm102", PremiereDetailActivity.class.getName(), "id"},
                {"video_detail", "VidCook0002", VideoDetailActivity.class.getName(), "id"},
                {"trailer_detail", "TrlEmber001", TrailerDetailActivity.class.getName(), "trailer_id"},
        };
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);
        for (String[] c : cases) {
            // In each case the naction key equals the nid. The opened screen must receive it under
            // the extra named in c[3], and the click is logged under that nid.
            newIntent(main, push(c[1], c[0], c[1]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(c[0], c[2], started.getComponent().getClassName());
            assertEquals(c[0], c[1], started.getStringExtra(c[3]));
            assertTrue(c[0], AnalyticsTest.logged(server, "pushmsg_click", "id", c[1]));
            if (c[0].equals("video_detail")) assertEquals("video", started.getStringExtra("from"));
        }

        int signins = server.calls("signin").size();
        // update_version runs a new signin request; the wait compares against the count taken just
        // before.
        newIntent(main, push("6", "update_version", ""));
        AppRunner.waitFor("update check", () -> server.calls("signin").size() > signins);
        assertTrue(AnalyticsTest.logged(server, "pushmsg_click", "id", "6"));

        newIntent(main, push("7", "home_tab", "video"));
        // home_tab with key "video" moves the home pager to item 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_home)).getCurrentItem());

        // A malformed naction and an empty type each start nothing and log no click.
        Intent bad = new Intent(main, MainActivity.class).putExtra("nid", "8").putExtra("naction", "{not json");
        newIntent(main, bad);
        newIntent(main, push("9", "", "x"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(AnalyticsTest.logged(server, "pushmsg_click", "id", "8"));
        assertFalse(AnalyticsTest.logged(server, "pushmsg_click", "id", "9"));
    }

    /** Hands the intent to the running home screen, as a tap does with a singleTask activity. */
    private static void newIntent(MainActivity main, Intent intent) throws Exception {
        // Reflection is needed because onNewIntent is protected in Activity.
        java.lang.reflect.Method m = MainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(main, intent);
    }

    private Intent push(String nid, String type, String key) throws Exception {
        return new Intent(app, MainActivity.class).putExtra("nid", nid)
                .putExtra("naction", new JSONObject().put("type", type).put("key", key).toString());
    }

    @Test
    public void receiverStartsTheServiceUnlessItRuns() {
        // With no running services listed, a boot broadcast makes the receiver start AppService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRunner.idle(Duration.ofMillis(10));
        assertNotNull(startedAppService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppService.class);
        // Once AppService appears among running services, a USER_PRESENT broadcast starts nothing.
        // The earlier startedAppService call drained the queue, so null here means no new start.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppRunner.idle(Duration.ofMillis(10));
        assertNull(startedAppService());
    }
}
