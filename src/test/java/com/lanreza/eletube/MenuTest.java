/*
 * Robolectric tests for the home screen's side menu. Each test starts a local ApiServer, launches
 * MainActivity through AppRunner, opens the drawer with the menu button and taps a row by its
 * visible title. openMenu runs frames after the click so the drawer's slide finishes before the
 * list is read. tap searches only the list's attached children. Results are checked through
 * toasts, dialogs, started intents and the analytics events that AnalyticsTest.logged looks up on
 * the server.
 */
package com.lanreza.eletube;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.lanreza.eletube.more.AboutActivity;
import com.lanreza.eletube.more.FeedbackActivity;
import com.lanreza.eletube.more.ShareWebviewActivity;
import com.lanreza.eletube.net.FileCache;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.widgets.CustomDrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu (issue 10): drawer, invite, check update, clear cache, feedback, about, web share page. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Started fresh in setUp for each test; the update check and the analytics assertions
     * configure and read this same instance.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the host is stopped either way.
        server.stop();
    }

    /** Lets the drawer's slide play: the host draws no frames, so they are drawn here. */
    private static void frames(Activity activity) {
        // Each pass advances the scheduler by 16 ms and renders the whole decor view, so work
        // driven by drawing gets to run; 60 passes cover 960 ms of clock time.
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because Bitmap.createBitmap rejects a zero width
        // or height, which a view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            AppRunner.idle(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
    }

    /** Home with the drawer opened by the menu button; returns the menu's list. */
    private static ListView openMenu(MainActivity main) {
        main.findViewById(R.id.btnMenu).performClick();
        frames(main);
        // The list is read after the slide so its rows are attached children that tap can find.
        return (ListView) main.findViewById(R.id.lv_menu);
    }

    private static void tap(ListView menu, String title) {
        // Matches a row whose text views include the title; the child index is used as both
        // position and id, which lines up only while the list is unscrolled and child 0 is
        // position 0.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppRunner.texts(menu.getChildAt(i)).contains(title)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                // The short idle lets work posted by the click run before the caller asserts on
                // dialogs, toasts or started activities.
                AppRunner.idle(Duration.ofMillis(10));
                return;
            }
        }
        // An absent title fails the test here instead of leaving a later assertion to fail with a
        // less clear message.
        throw new AssertionError("no menu row " + title);
    }

    @Test
    public void menuButtonOpensTheDrawerWithItsRowsAndBackClosesIt() {
        MainActivity main = AppRunner.launchHome();
        CustomDrawerLayout drawer = (CustomDrawerLayout) main.findViewById(R.id.dlyt_home);
        assertFalse(drawer.isMenuOpened());
        ListView menu = openMenu(main);
        assertTrue(drawer.isMenuOpened());
        // The rows and their order are fixed; child 1 is the update row, and its icon is checked
        // by the resource it was created from.
        assertEquals(Arrays.asList("Invite friends", "Check update", "Clear cache", "Feedback", "About"), AppRunner.texts(menu));
        assertEquals(R.drawable.menu_cupdate, shadowOf(((android.widget.ImageView) menu.getChildAt(1)
                .findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());

        // With the drawer open, back is consumed (returns true) and closes the drawer; the home
        // screen is not finished.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The closing slide needs its own frames before the drawer reports closed.
        frames(main);
        assertFalse(drawer.isMenuOpened());
        assertFalse(main.isFinishing());
    }

    @Test
    public void inviteOpensTheAppShareSheetFromTheMenu() {
        MainActivity main = AppRunner.launchHome();
        tap(openMenu(main), "Invite friends");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.shareFacebook));
        // Copying the link shows a toast and dismisses the sheet; both analytics events name the
        // menu as the origin.
        sheet.findViewById(R.id.shareCopyURL).performClick();
        assertEquals("URL Copied", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        assertTrue(AnalyticsTest.logged(server, "share", "type", "app", "Platform", "CopyURL", "from", "menu"));
        assertTrue(AnalyticsTest.logged(server, "menu", "name", "Invite friends"));
    }

    @Test
    public void checkUpdateSaysUpToDateOrOffersTheNewerVersion() throws Exception {
        // The server reports the installed version as current, so the check must end with the
        // up-to-date toast.
        server.setAppVersion(AppConfig.getSetting("appver"), false); // the installed version
        MainActivity main = AppRunner.launchHome();
        ListView menu = openMenu(main);
        tap(menu, "Check update");
        // Polled because the check answers asynchronously from the server.
        AppRunner.waitFor("up to date", () -> main.getString(R.string.update_latest).equals(ShadowToast.getTextOfLatestToast()));

        server.setAppVersion("1.2", false);
        // The current dialog is remembered so the wait below passes only on a newly shown dialog,
        // not a leftover one.
        Dialog old = ShadowDialog.getLatestDialog();
        tap(menu, "Check update");
        AppRunner.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Version:1.2"));
    }

    @Test
    public void clearCacheEmptiesTheCacheAndTheTabTime() {
        MainActivity main = AppRunner.launchHome();
        // One cache entry and a non-empty tab time are seeded so both resets can be observed.
        FileCache.getInstance().writeCache("menu-test", "cached");
        AppConfig.putSetting("hometab_update_time", "1700000000000");
        tap(openMenu(main), "Clear cache");
        // After the clear, the entry reads back as null and the setting reads back as an empty
        // string.
        assertNull(FileCache.getInstance().readCache("menu-test", -1));
        assertEquals("", AppConfig.getSetting("hometab_update_time"));
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsADescriptionAndIsLogged() {
        AccountManager accounts = AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication());
        // The device account added here is what the feedback screen fills in as the contact.
        shadowOf(accounts).addAccount(new Account("viewer@example.com", "com.google"));
        MainActivity main = AppRunner.launchHome();
        tap(openMenu(main), "Feedback");
        // follow returns the activity that the menu tap started.
        Activity feedback = AppRunner.follow(main);
        assertTrue(feedback instanceof FeedbackActivity);
        EditText contact = (EditText) feedback.findViewById(R.id.et_feedback_contact);
        EditText content = (EditText) feedback.findViewById(R.id.et_feedback_content);
        assertEquals("viewer@example.com", contact.getText().toString());

        // Whitespace-only text counts as empty: a toast appears and no feedback event reaches the
        // server.
        content.setText("   ");
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Description should not be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(AnalyticsTest.logged(server, "feedback"));

        content.setText("Subtitles are late");
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Feedback done", ShadowToast.getTextOfLatestToast());
        assertTrue(AnalyticsTest.logged(server, "feedback", "contact", "viewer@example.com", "content", "Subtitles are late"));
        // A successful submit also empties the description box.
        assertEquals("", content.getText().toString());
    }

    @Test
    public void aboutShowsNameVersionAndOpensItsLinks() {
        MainActivity main = AppRunner.launchHome();
        tap(openMenu(main), "About");
        Activity about = AppRunner.follow(main);
        assertTrue(about instanceof AboutActivity);
        assertEquals("EleTube", AppRunner.texts(about.findViewById(R.id.appName)).get(0));
        assertEquals("Version: " + AppConfig.getSetting("appver"), AppRunner.texts(about.findViewById(R.id.appVersion)).get(0));
        // Rows and expected URLs are paired by index; the store link is built from the app's
        // package name.
        int[] rows = {R.id.appWebsite, R.id.app9apps, R.id.appGp};
        String[] urls = {"http://www.example.com/", "http://www.9apps.com/",
                "https://play.google.com/store/apps/details?id=" + about.getPackageName()};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    @Test
    public void webSharePageLoadsReloadsAndHandlesTwitterLoginAndFacebookClose() throws Exception {
        MainActivity main = AppRunner.launchHome();
        tap(openMenu(main), "Invite friends");
        ShadowDialog.getLatestDialog().findViewById(R.id.shareFacebook).performClick(); // no Facebook app: the web sharer
        // The sheet starts the web share page with the sharer URL in the url extra; its prefix
        // shows that the shared link is URL-encoded.
        Intent intent = shadowOf(main).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2F"));
        Activity page = AppRunner.start(intent);
        assertTrue(page instanceof ShareWebviewActivity);
        WebView web = (WebView) page.findViewById(R.id.shareWebview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.btnRefresh).performClick();
        // The refresh button reloads the page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first time, the login landing URL is intercepted (returns true) and the share URL is
        // loaded again, which brings the page back to sharing after a login.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://mobile.twitter.com/home?login=1"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl()); // after the login: the share URL again
        client.shouldOverrideUrlLoading(web, "https://mobile.twitter.com/home?login=2");
        assertEquals("https://mobile.twitter.com/home?login=2", shadowOf(web).getLastLoadedUrl()); // only once
        assertFalse(page.isFinishing());
        // The dialog close URL counts as a finished share: a toast appears and the page closes.
        client.shouldOverrideUrlLoading(web, "https://www.facebook.com/dialog/return/close#_=_");
        assertEquals("Share Success", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        // A second page from the same intent shows that the back button finishes it.
        Activity again = AppRunner.start(intent);
        again.findViewById(R.id.btnBack).performClick();
        assertTrue(again.isFinishing());

        // Left while loading: the progress timer stops with the screen.
        ActivityController<ShareWebviewActivity> gone = Robolectric.buildActivity(ShareWebviewActivity.class, intent).setup();
        WebView loading = (WebView) gone.get().findViewById(R.id.shareWebview);
        // A progress report while loading starts the page's progress timer before the screen is
        // torn down.
        shadowOf(loading).getWebChromeClient().onProgressChanged(loading, 10);
        // The full teardown runs while the timer is still active.
        gone.pause().stop().destroy();
        android.widget.ProgressBar bar = (android.widget.ProgressBar) gone.get().findViewById(R.id.progressBar);
        // Real sleeps, not scheduler idles, give any background timer time to run; a value
        // unchanged over the following 900 ms shows it stopped with the screen.
        Thread.sleep(100);
        int progress = bar.getProgress();
        Thread.sleep(900);
        assertEquals(progress, bar.getProgress());
    }
}
