/*
 * Drives the premiere screens through the app's own flow under Robolectric. Each test launches
 * home, acts on the premiere tab or detail views, then checks started intents, dialogs, toasts and
 * what the ApiServer host recorded. The helpers chain together: premiereTab waits for the card,
 * openDetail clicks it and follows the started activity, and waitForDetail blocks until movie,
 * posters and trailers are loaded. setUp first resets state held by singletons across tests: the
 * download client binding, the stored rated id and the reply cache. This happens before any screen
 * loads, so every reply comes from this test's server.
 */
package com.lanreza.eletube.premiere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.DownloadActivity;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.NewPlayerActivity;
import com.lanreza.eletube.media.player.proxy.LocalHttpServer;
import com.lanreza.eletube.more.ShareWebviewActivity;
import com.lanreza.eletube.search.SearchActivity;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.trailer.TrailerDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premiere jobs, each driven from the app's start (or the intent the app sends) against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiereJobsTest {
    /**
     * Started in setUp through AppRunner.startHost and stopped in tearDown. Its baseUrl and
     * recorded calls are what the assertions compare against.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        // The client is a singleton: let the home screen bind it to this test's service.
        DownloadClient.getInstance().unbindServer(RuntimeEnvironment.getApplication());
        // Empties the stored rated id, so a rating left by an earlier test cannot make the rate
        // test's first rate count as a repeat.
        AppConfig.putSetting("premiere_rate_id", "");
        // Replies are cached across tests (a singleton): an old one names an earlier server's port.
        com.lanreza.eletube.net.FileCache.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launcher -> home; returns the premiere tab once its card is shown. */
    static PremiereFragment premiereTab() {
        // Index 0 of the home pager's adapter is cast to the premiere fragment. Waiting on its
        // content layout means the featured movie has been bound.
        ViewPager pager = (ViewPager) AppRunner.launchHome().findViewById(R.id.vp_home);
        PremiereFragment tab = (PremiereFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        AppRunner.waitFor("premiere card", () -> tab.contentLayout.getVisibility() == View.VISIBLE);
        return tab;
    }

    /** Home -> tap the premiere card -> the movie detail, with posters and trailers loaded. */
    static PremiereDetailActivity openDetail() {
        PremiereFragment tab = premiereTab();
        tab.contentLayout.performClick();
        // AppRunner.follow returns the activity started from the tab's host, cast to the detail
        // screen the card click opens.
        PremiereDetailActivity detail = (PremiereDetailActivity) AppRunner.follow(tab.getActivity());
        waitForDetail(detail);
        return detail;
    }

    static void waitForDetail(PremiereDetailActivity detail) {
        // Waits in order for the movie object, at least one poster view, then the shown trailer
        // block. Later poster and trailer clicks need all three.
        AppRunner.waitFor("detail", () -> detail.premiere != null);
        AppRunner.waitFor("posters", () -> ((LinearLayout) detail.findViewById(R.id.llyt_poster)).getChildCount() > 0);
        AppRunner.waitFor("trailers", () -> detail.findViewById(R.id.include_trailer).getVisibility() == View.VISIBLE);
    }

    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity consumes the intent, so successive calls see intents in start
        // order. Waits use peekNextStartedActivity so this call can still take the intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        return next;
    }

    private static Intent chooserTarget(Intent chooser) {
        // Share intents come wrapped in a chooser, and the target intent whose package and text
        // are checked is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void installPackage(String name) {
        // Registers the package with the shadow package manager so the app's installed-app checks
        // find it. Without it, that share button takes the web path.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void premiereTabShowsTheFeaturedMovieOpensItAndSharesIt() {
        PremiereFragment tab = premiereTab();
        List<String> texts = AppRunner.texts(tab.getView());
        // Text values found anywhere in the tab's view tree, all from the server's featured-movie
        // reply.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("29", "The Silent Harbor", "2027-01-15", "1520", "4.2")));
        assertEquals(4.2f, tab.ratingBar.getRating(), 0.01f);
        assertEquals(View.VISIBLE, tab.tipImage.getVisibility());
        assertEquals(R.drawable.ic_tip_new, shadowOf(tab.tipImage.getDrawable()).getCreatedFromResId());
        assertEquals(server.baseUrl() + "/img/pm101.png", tab.premiere.getPoster());

        tab.contentLayout.performClick();
        // The card click starts the detail with the movie id in the id extra. The intent is
        // checked without bringing the activity up.
        Intent detail = nextStarted(tab.getActivity());
        assertEquals(PremiereDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("pm101", detail.getStringExtra("id"));

        // Facebook (app not installed): the server's share link opens in the web sharer.
        tab.getView().findViewById(R.id.ibtnFacebook).performClick();
        // A share link is fetched from the server first, so the test peeks until an activity
        // starts and leaves it for nextStarted.
        AppRunner.waitFor("facebook share", () -> shadowOf(tab.getActivity()).peekNextStartedActivity() != null);
        // The share_link call names the content type and the movie key.
        assertEquals("movie", server.lastParams("share_link").get("type"));
        assertEquals("pm101", server.lastParams("share_link").get("skey"));
        Intent web = nextStarted(tab.getActivity());
        assertEquals(ShareWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("facebook.com/sharer"));

        // Once the package is installed, its button sends a chooser aimed at that package. The
        // text carries the server's /s?h= link with ref=wa, followed by the movie name.
        installPackage("com.whatsapp");
        tab.getView().findViewById(R.id.ibtnWhatsapp).performClick();
        AppRunner.waitFor("whatsapp share", () -> shadowOf(tab.getActivity()).peekNextStartedActivity() != null);
        Intent wa = chooserTarget(nextStarted(tab.getActivity()));
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT), wa.getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "/s?h="));
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains("&ref=wa The Silent Harbor | "));

        // The more button sends a plain-text system chooser whose text starts with the server
        // link.
        tab.getView().findViewById(R.id.ibtnMore).performClick();
        AppRunner.waitFor("system share", () -> shadowOf(tab.getActivity()).peekNextStartedActivity() != null);
        Intent system = chooserTarget(nextStarted(tab.getActivity()));
        assertEquals("text/plain", system.getType());
        assertTrue(system.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.baseUrl() + "/s?h="));
        assertTrue(system.getStringExtra(Intent.EXTRA_TEXT).contains("The Silent Harbor | "));
    }

    @Test
    public void detailShowsTheMovieWithPostersTrailersAndHeader() {
        installPackage("com.google.android.youtube");
        PremiereDetailActivity detail = openDetail();
        List<String> texts = AppRunner.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("The Silent Harbor", "English", "2027-01-15",
                "Drama", "Mara Quinn, Tobias Hale", "Ilse Varga", "Share it(128)", "Xender", "Bluetooth(9)", "37 Rate", "720P")));
        // Only the prefix is fixed: hours and minutes, two spaces, then the view text.
        assertTrue(detail.videoTimeText.getText().toString().startsWith("1h 52m  view "));
        assertEquals(View.VISIBLE, detail.footerLayout.getVisibility());

        // The long description expands and collapses.
        assertEquals(2, detail.descText.getMaxLines());
        detail.findViewById(R.id.llyt_pd_desc).performClick();
        assertEquals(Integer.MAX_VALUE, detail.descText.getMaxLines());
        assertEquals(R.drawable.ic_arrow_up, shadowOf(detail.descArrow.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.llyt_pd_desc).performClick();
        assertEquals(2, detail.descText.getMaxLines());

        // Poster strip -> poster viewer; trailer grid -> trailer detail.
        LinearLayout strip = (LinearLayout) detail.findViewById(R.id.llyt_poster);
        // The server lists three posters, and tapping the third must start the poster viewer.
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(2).performClick();
        assertEquals(PremierePosterActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        android.widget.GridView trailers = (android.widget.GridView) detail.findViewById(R.id.gvItem);
        assertEquals(3, trailers.getAdapter().getCount());
        // Position 1 is the second trailer, whose id must arrive as the trailer_id extra.
        trailers.performItemClick(trailers.getAdapter().getView(1, null, trailers), 1, 1);
        Intent trailer = nextStarted(detail);
        assertEquals(TrailerDetailActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("TrlHarbor02", trailer.getStringExtra("trailer_id"));

        // Header: search, downloads, share (server link -> share menu), back.
        detail.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        detail.findViewById(R.id.btn_download).performClick();
        assertEquals(DownloadActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        // Counted before the tap, so the wait below notices the new call even though earlier steps
        // already made some.
        int before = server.calls("share_link").size();
        detail.findViewById(R.id.btn_share).performClick();
        AppRunner.waitFor("share link", () -> server.calls("share_link").size() > before);
        assertEquals("pm101", server.lastParams("share_link").get("skey"));
        // Waits for a shown dialog that is not a ProgressDialog, so a progress indicator alone
        // does not satisfy the check.
        AppRunner.waitFor("share menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        detail.findViewById(R.id.btnBack).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void posterViewerOpensAtTheTappedPoster() {
        PremiereDetailActivity detail = openDetail();
        ((LinearLayout) detail.findViewById(R.id.llyt_poster)).getChildAt(1).performClick();
        PremierePosterActivity viewer = (PremierePosterActivity) AppRunner.follow(detail);
        // The viewer receives all three posters and opens at index 1, the child that was tapped.
        assertEquals(3, viewer.viewPager.getAdapter().getCount());
        assertEquals(1, viewer.viewPager.getCurrentItem());
        viewer.viewPager.setCurrentItem(2);
        // Lets the pager settle after the page change before its current item is read.
        AppRunner.idle(Duration.ofMillis(100));
        assertEquals(2, viewer.viewPager.getCurrentItem());
    }

    @Test
    public void inlinePlayerStreamsThroughTheProxyChoosesQualityAndZooms() throws Exception {
        PremiereDetailActivity detail = openDetail();
        String playUrl = detail.premiereFile.getPlay_url();
        // The player gets the play URL URL-encoded into the local proxy's param query. Media info
        // with a 60000 ms duration and a 10 ms preparation delay is registered under that exact
        // string so the shadow player can prepare it.
        String proxied = LocalHttpServer.baseUrl + "?param=" + URLEncoder.encode(playUrl, "UTF-8");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxied), new ShadowMediaPlayer.MediaInfo(60000, 10));

        detail.findViewById(R.id.play_btn).performClick();
        // The play button hides at once, and the player object appears after a short idle.
        assertEquals(View.GONE, detail.findViewById(R.id.play_btn).getVisibility());
        AppRunner.idle(Duration.ofMillis(200));
        assertNotNull(detail.playerController.getPlayer());
        AppRunner.waitFor("playing", () -> detail.playerController.getPlayer().isPlaying());

        // What the player reads from the proxy is the decrypted movie, fetched from the server.
        byte[] plain = server.plainBytes("pm101_360.vid");
        HttpURLConnection c = (HttpURLConnection) new URL(proxied).openConnection();
        c.setRequestProperty("Range", "bytes=0-");
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[16384];
            // Reads chunks until read returns a non-positive count, appending each chunk as it
            // arrives.
            for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
        }
        assertArrayEquals(plain, got.toByteArray());
        assertTrue(server.mediaRequests().toString(), server.mediaRequests().stream().anyMatch(r -> r.contains("/media/pm101_360.vid")));

        // Zoom to full screen: header and footer hide; Back leaves full screen.
        detail.playerController.getPlayer().findViewById(R.id.scale_button).performClick();
        assertEquals(1, detail.playerController.getMode());
        assertEquals(View.GONE, detail.headerLayout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, detail.getRequestedOrientation());
        // In full screen, Back returns to mode 0 and portrait instead of finishing the activity.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        assertEquals(0, detail.playerController.getMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, detail.getRequestedOrientation());
        // The header returns on the configuration change, so a portrait configuration is delivered
        // directly.
        Configuration portrait = new Configuration(detail.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        detail.onConfigurationChanged(portrait);
        assertEquals(View.VISIBLE, detail.headerLayout.getVisibility());

        // Quality popup: two rows; choosing 360P makes it the current file.
        detail.findViewById(R.id.btn_pd_choose).performClick();
        // The quality popup is a separate window, so popupList finds it through the window manager
        // rather than the activity's views.
        ListView popup = popupList();
        assertEquals(2, popup.getAdapter().getCount());
        assertTrue(popup.getAdapter() instanceof PopupFileAdapter);
        // Row 1 is 360P, and choosing it updates both the quality label and the current file.
        popup.performItemClick(popup.getAdapter().getView(1, null, popup), 1, 1);
        assertEquals("360P", detail.qualityText.getText().toString());
        assertEquals("360P", detail.premiereFile.getTitle());

        // At the end of the movie the poster and play button come back.
        AppRunner.idle(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.play_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.video_layout).getVisibility());
    }

    /** The ListView shown by the latest popup window. */
    private static ListView popupList() throws Exception {
        // WindowManagerGlobal keeps each attached window's root view in its private mViews list.
        // Searching from the end checks the newest window first, so the latest popup is found.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<?> views = (List<?>) f.get(global);
        for (int i = views.size() - 1; i >= 0; i--) {
            ListView list = findList((View) views.get(i));
            if (list != null) return list;
        }
        throw new AssertionError("no popup list");
    }

    private static ListView findList(View v) {
        // Depth-first search that returns only a ListView backed by PopupFileAdapter and passes
        // over any other list in the window.
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof PopupFileAdapter) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void watchDownloadAndShareTheFile() throws Exception {
        PremiereDetailActivity detail = openDetail();
        // The task store outlives a test in this JVM: tasks other tests left are not this test's.
        DownloadClient.getInstance().getTasks(false).clear();
        DownloadClient.getInstance().getTasks(true).clear();
        detail.findViewById(R.id.btn_pd_watch).performClick();
        Intent watch = nextStarted(detail);
        assertEquals(NewPlayerActivity.class.getName(), watch.getComponent().getClassName());
        VideoTask watched = watch.getParcelableExtra("videoEntity");
        // The watch intent carries a VideoTask whose @play_url is the current file's play URL.
        assertEquals(detail.premiereFile.getPlay_url(), watched.video.get("@play_url"));

        // A file-share button before any download offers the download dialog; pick 360P there.
        detail.findViewById(R.id.btn_share_xender).performClick();
        // Before any download, the file-share button shows the download dialog rather than
        // sharing.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        ListView files = (ListView) offer.findViewById(R.id.dlv);
        assertEquals(2, files.getAdapter().getCount());
        files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
        assertEquals("360P", detail.premiereFile.getTitle());

        // Not enough space: the storage check asks first; "Download" goes on.
        String dir = AppConfig.getSetting("gPathDonload");
        // registerStats(path, blockCount, freeBlocks, availableBlocks) with zero free and
        // available blocks makes the storage check find no room. Download Now therefore asks
        // first.
        ShadowStatFs.registerStats(dir, 100, 0, 0);
        offer.findViewById(R.id.btnDownloadNow).performClick();
        assertFalse(offer.isShowing());
        AlertDialog noSpace = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(noSpace).getMessage().toString().startsWith("No enough space"));
        // The positive button goes on despite low space, and the short idle lets the downloading
        // tip dialog show.
        noSpace.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(Duration.ofMillis(10));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("The Silent Harbor(360P) is downloading...", ((TextView) tip.findViewById(R.id.dtitle)).getText().toString());
        // One finished task means the 360P file was fetched from the server's /media path and
        // stored.
        AppRunner.waitFor("download done", () -> DownloadClient.getInstance().getTasks(true).size() == 1);
        VideoTask done = (VideoTask) DownloadClient.getInstance().getTasks(true).get(0);
        assertEquals("The Silent Harbor(360P)", done.video.getTitle());
        assertTrue(server.mediaRequests().toString(), server.mediaRequests().stream().anyMatch(r -> r.contains("/media/pm101_360.vid")));

        // The same file again is refused.
        ShadowStatFs.registerStats(dir, 1 << 20, 1 << 20, 1 << 20);
        detail.findViewById(R.id.btn_pd_download).performClick();
        assertEquals("Task exists", ShadowToast.getTextOfLatestToast());

        // The finished download (not the first quality) goes to Xender.
        installPackage("cn.xender");
        // With the package installed and a finished download, the button shares the file, passed
        // as EXTRA_STREAM on the chooser's target.
        detail.findViewById(R.id.btn_share_xender).performClick();
        AppRunner.waitFor("xender share", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent xender = chooserTarget(nextStarted(detail));
        assertEquals("cn.xender", xender.getPackage());
        assertNotNull(xender.getParcelableExtra(Intent.EXTRA_STREAM));

        // Enough space: Download of the other quality starts at once.
        detail.premiereFile = detail.premiere.getFiles().get(0);
        detail.findViewById(R.id.btn_pd_download).performClick();
        tip = ShadowDialog.getLatestDialog();
        assertEquals("The Silent Harbor(720P) is downloading...", ((TextView) tip.findViewById(R.id.dtitle)).getText().toString());
        AppRunner.waitFor("720P download", () -> server.mediaRequests().stream().anyMatch(r -> r.contains("/media/pm101_720.vid")));
    }

    @Test
    public void rateIsSentStoredShownAndNotCountedTwice() {
        PremiereDetailActivity detail = openDetail();
        // The count starts at 37 from the server. A first rate of 4 raises it to 38 and stores
        // both the id and the score.
        assertEquals("37 Rate", detail.rateNumText.getText().toString());
        detail.rateBarView.findViewById(R.id.ratebtn4).performClick();
        detail.rateButton.performClick();
        // The button stays disabled while the rate is in flight and is enabled again once the
        // reply is handled.
        assertFalse("no second rate while one is being sent", detail.rateButton.isEnabled());
        AppRunner.waitFor("rated", () -> detail.rateButton.isEnabled());
        assertEquals(java.util.Arrays.asList(4), server.rates("pm101"));
        assertEquals("pm101", AppConfig.getSetting("premiere_rate_id"));
        assertEquals(4, AppConfig.getInt("premiere_rate_score"));
        assertEquals("38 Rate", detail.rateNumText.getText().toString());
        assertEquals("Rate success", ShadowToast.getTextOfLatestToast());

        // Rating the same movie again is sent, but not counted again.
        detail.rateBarView.findViewById(R.id.ratebtn2).performClick();
        detail.rateButton.performClick();
        AppRunner.waitFor("rated again", () -> server.rates("pm101").size() == 2 && detail.rateButton.isEnabled());
        assertEquals("38 Rate", detail.rateNumText.getText().toString());
        assertEquals(2, AppConfig.getInt("premiere_rate_score"));
    }

    @Test
    public void pushAndShareInstallLinksWithAPremiereIdOpenItsDetail() throws Exception {
        // An install from a shared link: the APK names the share hash, the server resolves it.
        String hash = server.registerShare("movie", "pm102");
        java.io.File apk = java.io.File.createTempFile("shared", ".apk");
        // Builds an archive with an empty META-INF entry named sharehash_<hash>. The hash is
        // carried only by the entry's name.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/sharehash_" + hash));
            zip.closeEntry();
        }
        android.content.pm.ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        String sourceDir = app.sourceDir;
        // sourceDir names the built archive only while home launches, and finally restores the
        // real path for later steps.
        app.sourceDir = apk.getPath();
        MainActivity main;
        try {
            main = (MainActivity) premiereTab().getActivity();
        } finally {
            app.sourceDir = sourceDir;
        }
        AppRunner.waitFor("share install", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The app sent the archive's hash to share_get, and the reply named pm102, so the detail
        // shows that movie's title.
        assertEquals(hash, server.lastParams("share_get").get("hash"));
        PremiereDetailActivity shared = (PremiereDetailActivity) AppRunner.follow(main);
        AppRunner.waitFor("shared detail", () -> shared.premiere != null);
        assertEquals("Ember Road", shared.nameText.getText().toString());

        // A push message's tap: the notification's intent to MainActivity.
        Intent push = new Intent(main, MainActivity.class);
        // naction holds a JSON action: type movie_detail with key pm101 makes MainActivity open
        // that movie's detail.
        push.putExtra("naction", "{\"type\":\"movie_detail\",\"key\":\"pm101\"}");
        push.putExtra("nid", "2");
        Activity pushed = AppRunner.start(push);
        PremiereDetailActivity detail = (PremiereDetailActivity) AppRunner.follow(pushed);
        assertEquals("pm101", detail.getIntent().getStringExtra("id"));
        AppRunner.waitFor("detail", () -> detail.premiere != null);
        assertEquals("The Silent Harbor", detail.nameText.getText().toString());
    }
}
