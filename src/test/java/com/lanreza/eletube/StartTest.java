/*
 * Drives the app's start-up under Robolectric against a local ApiServer that setUp starts and
 * tearDown stops around each test. Each test launches activities through AppRunner and follows the
 * activity each one starts to check the route. The routes covered are welcome then guide on a
 * first run, welcome then home after an earlier home launch, home tab selection from a push-style
 * intent, and the back-key exit rules. The server field is shared by setUp, the tests and
 * tearDown; the tests use it to set the media speed and read the recorded calls.
 */
package com.lanreza.eletube;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start: launcher, guide or welcome, home with the server's tabs, routing and leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Created in setUp for each test and stopped in tearDown, so no test reuses another's server
     * or its call log.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunGoesThroughGuideToHome() {
        // The test expects the launcher intent to open WelcomeActivity first, and on a first run
        // follow returns the guide that welcome starts.
        Activity welcome = AppRunner.start(AppRunner.launcherIntent());
        assertTrue(welcome instanceof WelcomeActivity);
        Activity guide = AppRunner.follow(welcome);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        // The guide has two pages; the start button is clicked only after moving to the last one
        // (index 1) and idling 100 ms so the pager settles.
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        AppRunner.idle(Duration.ofMillis(100));
        guide.findViewById(R.id.btn_start).performClick();
        Activity home = AppRunner.follow(guide);
        assertTrue(home instanceof MainActivity);
        // The guide finishes itself when it opens home, so it is gone from the back stack.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunGoesThroughWelcomeToHomeWithTheServersTabs() {
        // One finished home launch turns the next launcher start into a later run, which skips the
        // guide.
        AppRunner.launchHome().finish();
        Activity welcome = AppRunner.start(AppRunner.launcherIntent());
        AppRunner.idle(Duration.ofMillis(100));
        // Nothing is started after 100 ms, and home is started after 600 ms, so the welcome delay
        // lies between the two.
        assertEquals("no activity before the welcome delay", null, org.robolectric.Shadows.shadowOf(welcome).peekNextStartedActivity());
        AppRunner.idle(Duration.ofMillis(500));
        MainActivity main = (MainActivity) AppRunner.follow(welcome);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home);
        // The tabs come from the server's hometab call, which is asynchronous, so the test polls
        // until the adapter holds three pages.
        AppRunner.waitFor("home tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertTrue(AppRunner.texts(main.findViewById(R.id.tabs_home)).containsAll(java.util.Arrays.asList("Premiere", "Trailers", "Videos")));
        assertFalse(server.calls("hometab").isEmpty());
    }

    @Test
    public void pushIntentSelectsTheHomeTab() {
        MainActivity main = AppRunner.launchHome();
        Intent push = new Intent(main, MainActivity.class);
        // The push names the tab by its code; with the default tabs premiere, trailers and video,
        // the code video sits at index 2.
        push.putExtra("naction", "{\"type\":\"home_tab\",\"key\":\"video\"}");
        push.putExtra("nid", "7");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home);
        main.onNewIntent(push);
        assertEquals(2, pager.getCurrentItem());

        // A tab code this version has no page for takes no title and no place.
        String tabs = "[{\"name\":\"Premiere\",\"code\":\"premiere\"},{\"name\":\"Live\",\"code\":\"live\"},"
                + "{\"name\":\"Videos\",\"code\":\"video\"}]";
        // validate takes a reply whose data is the tab list encoded with ApiServer.xEncode; the
        // live entry is dropped, leaving two titles.
        assertTrue(new MainUpdateCallback(main, "1", true).validate("{\"status\":1,\"data\":\"" + ApiServer.xEncode(tabs) + "\"}"));
        assertEquals(java.util.Arrays.asList("Premiere", "Videos"), AppRunner.texts(main.findViewById(R.id.tabs_home)));
        pager.setCurrentItem(0);
        main.onNewIntent(push);
        // After the tab list changes, the same push resolves video to index 1, so the page index
        // is looked up in the current list rather than a fixed table.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backTwiceExitsAndWithAnActiveTaskAsks() throws Exception {
        MainActivity main = AppRunner.launchHome();
        // The first back only shows the exit_tip2 toast and keeps home open; the second back,
        // right after, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_tip2), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        MainActivity again = AppRunner.launchHome();
        // At 2000 bytes per second the download stays active long enough for the back key to see
        // it.
        server.setMediaBytesPerSecond(2000);
        VideoItem item = new VideoItem();
        item.put("#title", "Slow download");
        item.put("@format", "mp4");
        item.put("@url", server.baseUrl() + "/media/VidCook0001.mp4");
        item.makeFileName();
        DownloadClient.getInstance().addTask(item);
        // The task starts on a service thread, so the test waits for hasActiveTasks before
        // pressing back.
        AppRunner.waitFor("active task", () -> DownloadClient.getInstance().hasActiveTasks());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With a task active, back opens a dialog and leaves home running instead of finishing it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(again.isFinishing());
    }
}
