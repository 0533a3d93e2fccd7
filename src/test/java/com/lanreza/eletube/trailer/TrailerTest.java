/*
 * Robolectric tests of the trailer tab and the screens behind it, each run against a local host
 * server that is started and stopped per test. The UI tests page the list to its total, pull to
 * refresh and use each row's actions: open the detail, open the movie, share, like and dislike.
 * They also open the trailer detail, which shows the YouTube player when the YouTube package is
 * installed and the mobile YouTube page in a WebView otherwise, and open it from a push intent.
 * Other tests call TrailerPageCallback, YoutubeVoteStore, TrailerApi and TrailerInfoCallback
 * directly to check paging, the stored vote list and response parsing. Helpers select the tab,
 * scroll to a row, read texts, fake a pull gesture and check for the share window or a poster
 * load.
 */
package com.lanreza.eletube.trailer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.model.PremierePosters;
import com.lanreza.eletube.model.Trailer;
import com.lanreza.eletube.model.Trailers;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.more.YoutubeWebviewActivity;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.premiere.PremierePosterActivity;
import com.lanreza.eletube.search.SearchActivity;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.share.YoutubeVoteStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Trailer tab, its row actions, the trailer detail (YouTube player or web page) and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class TrailerTest {
    /**
     * Package that installYoutube registers; tests that skip it get the web page instead of the
     * player.
     */
    private static final String YOUTUBE = "com.google.android.youtube";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Installs the YouTube app, as the player API needs on a device. */
    static void installYoutube() {
        PackageInfo info = new PackageInfo();
        info.packageName = YOUTUBE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = YOUTUBE;
        // Once registered, the app finds the YouTube package installed and opens trailers in the
        // player view.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Selects the trailer tab and waits for its first page (sorted newest first by the server). */
    static TrailerListFragment trailerTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_home)).setCurrentItem(1);
        // Idles so the pager creates the tab before its fragment is looked up.
        AppRunner.idle(Duration.ofMillis(50));
        // Pager fragments are tagged "android:switcher:" + pager id + ":" + position, so position
        // 1 finds the trailer tab.
        TrailerListFragment tab = (TrailerListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_home + ":1");
        // The first page holds 10 trailers, so a size of 10 means it has loaded.
        AppRunner.waitFor("first trailer page", () -> tab.trailers.size() == 10);
        return tab;
    }

    /** Scrolls the list to the position and returns its row view. */
    static View row(TrailerListFragment tab, int position) {
        tab.listView.setSelection(position);
        AppRunner.idle(Duration.ofMillis(50));
        // A ListView holds only visible rows, so the child index is position minus the first
        // visible one: selecting 10 with 10 first visible gives child 0.
        return tab.listView.getChildAt(position - tab.listView.getFirstVisiblePosition());
    }

    static String text(Activity activity, int id) {
        // Looks in the decor view so ids anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list down far enough to refresh. */
    static void pull(View layout) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y=20, then moves at y=40, 100, … 580 (ten steps of 60; 640 passes 620), then up
        // at 620. Each event time is offset by its y in milliseconds.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 620; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 620, 0));
        // Idles a second so the refresh started by the release can run.
        AppRunner.idle(Duration.ofMillis(1000));
    }

    static boolean shareWindowShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Besides being the latest and showing, the dialog must contain the "Share to" text, which
        // marks the share window.
        return dialog != null && dialog.isShowing()
                && AppRunner.texts(dialog.getWindow().getDecorView()).contains("Share to");
    }

    /**
     * Whether the image loader is loading the server's image at path into the view, or holds it loaded (a list
     * from the app's response cache may name the server of an earlier run, so only the path is compared).
     */
    static boolean poster(View view, String path) {
        ImageLoader loader = ImageLoader.getInstance();
        String loading = loader.getLoadingUriForView((android.widget.ImageView) view);
        // A load in progress is checked by its URI; once finished, the memory cache keys are
        // searched instead. Both match the path followed by "_".
        return loading != null ? loading.contains(path + "_")
                : loader.getMemoryCache().keys().stream().anyMatch(k -> k.contains(path + "_"));
    }

    @Test
    public void trailerTabPagesUntilTotalAndPullRefreshes() {
        MainActivity main = AppRunner.launchHome();
        TrailerListFragment tab = trailerTab(main);
        View first = row(tab, 0);
        // Row text in view order: duration, title, views, movie name, then the two vote counts.
        assertEquals(Arrays.asList("1:12", "The Silent Harbor - Clip", "980 Views", "The Silent Harbor", "15", "1"),
                AppRunner.texts(first));
        assertTrue("the row shows its poster", poster(first.findViewById(R.id.ivItemImage), "/img/TrlHarbor03.png"));
        // One footer stays while more trailers remain than are loaded.
        assertEquals(1, tab.listView.getFooterViewsCount());

        // Row 10 is the footer after ten items, which is where a stop triggers the next page.
        row(tab, 10);
        String url = AppConfig.getSetting("url_trailer_list");
        // Points the list URL at a failing path so the second page request fails.
        AppConfig.putSetting("url_trailer_list", server.baseUrl() + "/down");
        tab.onScrollStateChanged(tab.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A failed load hides the footer progress again.
        AppRunner.waitFor("failed page", () -> tab.footerProgress.getVisibility() != View.VISIBLE);
        AppConfig.putSetting("url_trailer_list", url);
        tab.onScrollStateChanged(tab.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.waitFor("second page", () -> tab.trailers.size() == 12);
        // The retry asks for page 2 again, so the failed load did not advance the page counter.
        assertEquals("the failed page is asked again", "2", server.lastParams("trailer_list").get("page"));
        // Twelve loaded equals the total, so the footer is removed.
        assertEquals("the footer goes once all 12 are loaded", 0, tab.listView.getFooterViewsCount());
        assertEquals("Stone Choir - Trailer", ((Trailer) tab.adapter.getItem(11)).getTitle());

        row(tab, 0);
        pull(tab.refreshLayout);
        // The refresh replaces the list with a fresh first page of 10 and puts the footer back.
        AppRunner.waitFor("refreshed first page", () -> tab.trailers.size() == 10 && tab.listView.getFooterViewsCount() == 1);
        Map<String, String> refresh = server.lastParams("trailer_list");
        assertEquals("1", refresh.get("page"));
        // The refresh request sends the stored trailer refresh time.
        assertEquals(AppConfig.getSetting("trailer_refresh_time"), refresh.get("refresh_time"));
    }

    @Test
    public void rowsOpenDetailAndPremiereShareAndVoteOnce() {
        installYoutube();
        MainActivity main = AppRunner.launchHome();
        TrailerListFragment tab = trailerTab(main);
        // Row 1 hides its movie name, so it offers no link to a movie.
        assertEquals(View.GONE, row(tab, 1).findViewById(R.id.tv_pd_name).getVisibility());

        View harbor = row(tab, 2);
        harbor.findViewById(R.id.rlyt_content).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TrailerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row body opens the trailer detail with the trailer id as an extra.
        assertEquals("TrlHarbor01", detail.getStringExtra("trailer_id"));
        harbor.findViewById(R.id.tv_pd_name).performClick();
        Intent premiere = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiereDetailActivity.class.getName(), premiere.getComponent().getClassName());
        // The movie name opens the premiere detail for that movie.
        assertEquals("pm101", premiere.getStringExtra("id"));
        harbor.findViewById(R.id.btn_share).performClick();
        AppRunner.waitFor("share window", TrailerTest::shareWindowShows);

        View glass = row(tab, 4);
        assertEquals("Glass Orchard - Trailer", text(glass, R.id.tvItemName));
        glass.findViewById(R.id.btn_like).performClick();
        // The like shows at once as 99 and the button is disabled; the server count then reaches
        // 99 too.
        assertEquals("99", text(glass, R.id.tv_like_num));
        assertFalse(glass.findViewById(R.id.btn_like).isEnabled());
        AppRunner.waitFor("like counted", () -> server.trailerLikes("TrlGlass001") == 99);
        glass.findViewById(R.id.btn_dislike).performClick();
        // A liked trailer refuses a dislike: the count stays 9 and nothing is stored.
        assertEquals("a liked trailer takes no dislike", "9", text(glass, R.id.tv_dislike_num));
        assertFalse(YoutubeVoteStore.isDisliked("TrlGlass001"));

        // Rebinding rebuilds the row, so the like seen here comes from the stored vote, not the
        // old view.
        tab.adapter.notifyDataSetChanged();
        View again = row(tab, 4);
        assertEquals("the stored like is remembered", "99", text(again, R.id.tv_like_num));
        assertFalse(again.findViewById(R.id.btn_like).isEnabled());
        AppRunner.idle(Duration.ofMillis(200));
        assertTrue(server.calls("trailer_dislike").isEmpty());
        // Over the whole test the server got one like and no dislike.
        assertEquals(1, server.calls("trailer_like").size());
    }

    @Test
    public void detailWithTheYoutubeAppCuesTheTrailerAndShowsItsMovie() {
        installYoutube();
        MainActivity main = AppRunner.launchHome();
        TrailerListFragment tab = trailerTab(main);
        row(tab, 2).findViewById(R.id.rlyt_content).performClick();
        TrailerDetailActivity detail = (TrailerDetailActivity) AppRunner.follow(main);
        ViewGroup posters = (ViewGroup) detail.findViewById(R.id.llyt_poster);
        GridView related = (GridView) detail.findViewById(R.id.gvItem);
        // Waits for both the three posters and the three related trailers to be added.
        AppRunner.waitFor("posters and related", () -> posters.getChildCount() == 3 && related.getChildCount() == 3);

        // With the YouTube app present the player cues this trailer's id.
        assertEquals("TrlHarbor01", ((YouTubePlayerView) detail.findViewById(R.id.youtube_view)).getPlayer().cuedVideoId);
        assertEquals(Arrays.asList("The Silent Harbor - Trailer", "5K Views", "120", "4"),
                AppRunner.texts(detail.findViewById(R.id.include_video_action)));
        assertEquals(Arrays.asList("The Silent Harbor", "4.2", "English", "2027-01-15", "Drama", "Mara Quinn, Tobias Hale",
                "Ilse Varga"), AppRunner.texts(detail.findViewById(R.id.include_info)));
        detail.findViewById(R.id.llyt_pd_desc).performClick();
        // Tapping the description lifts its line limit to Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, ((TextView) detail.findViewById(R.id.tv_pd_desc)).getMaxLines());

        detail.findViewById(R.id.tv_like_num).performClick();
        detail.findViewById(R.id.tv_dislike_num).performClick();
        // Like then dislike: the like goes 120 to 121 and the dislike is refused, staying 4.
        assertEquals(Arrays.asList("121", "4"), Arrays.asList(text(detail, R.id.tv_like_num), text(detail, R.id.tv_dislike_num)));
        AppRunner.waitFor("like counted", () -> server.trailerLikes("TrlHarbor01") == 121);
        assertEquals(4, server.trailerDislikes("TrlHarbor01"));

        posters.getChildAt(1).performClick();
        Intent poster = shadowOf(detail).getNextStartedActivity();
        // The poster intent carries all three posters.
        assertEquals(3, ((PremierePosters) poster.getSerializableExtra("premierePosters")).listPoster.size());
        PremierePosterActivity viewer = (PremierePosterActivity) AppRunner.start(poster);
        // The poster tapped, index 1, is the page the viewer opens on.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vpPoster)).getCurrentItem());

        related.performItemClick(related.getChildAt(1), 1, 1);
        // A related trailer opens another detail screen from this one.
        TrailerDetailActivity other = (TrailerDetailActivity) AppRunner.follow(detail);
        AppRunner.waitFor("related detail", () -> text(other, R.id.tv_title).equals("The Silent Harbor - Teaser"));

        detail.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        detail.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.btn_share).performClick();
        AppRunner.waitFor("share window", TrailerTest::shareWindowShows);
        // Closed so the back button below is not covered by the share window.
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.btnBack).performClick();
        // Back finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withoutTheYoutubeAppTheTrailerPlaysInTheMobilePage() throws Exception {
        // YouTube is not installed here, so the row opens the web page.
        MainActivity main = AppRunner.launchHome();
        TrailerListFragment tab = trailerTab(main);
        row(tab, 3).findViewById(R.id.rlyt_content).performClick();
        Activity page = AppRunner.follow(main);
        assertTrue(page instanceof YoutubeWebviewActivity);
        WebView web = (WebView) page.findViewById(R.id.wv_youtube);
        // The page loads the mobile watch URL for the trailer id.
        assertEquals("http://m.youtube.com/watch?v=TrlNorth001", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.btnRefresh).performClick();
        // The refresh button reloads the page once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(page);
        boolean[] left = {false};
        chrome.onShowCustomView(video, () -> left[0] = true);
        View full = page.findViewById(R.id.fl_fullscreen);
        assertEquals(View.VISIBLE, full.getVisibility());
        // A full-screen video view is placed in the full-screen frame and the frame is shown.
        assertEquals(full, video.getParent());
        page.onBackPressed();
        // Back first leaves full screen and calls the hide callback without finishing the screen.
        assertEquals("back first leaves full screen", View.GONE, full.getVisibility());
        assertTrue(left[0]);
        assertFalse(page.isFinishing());

        page.findViewById(R.id.btnBack).performClick();
        // Back then loads a javascript: URL into the page and finishes the screen.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(page.isFinishing());

        // Left while loading: the progress timer stops with the screen.
        ActivityController<YoutubeWebviewActivity> gone = Robolectric.buildActivity(YoutubeWebviewActivity.class, page.getIntent()).setup();
        WebView loading = (WebView) gone.get().findViewById(R.id.wv_youtube);
        // Progress 10 leaves the page loading when the screen is torn down.
        shadowOf(loading).getWebChromeClient().onProgressChanged(loading, 10);
        gone.pause().stop().destroy();
        android.widget.ProgressBar bar = (android.widget.ProgressBar) gone.get().findViewById(R.id.progressBar);
        Thread.sleep(100);
        int progress = bar.getProgress();
        Thread.sleep(700);
        // The two readings 700 ms apart must be equal, so nothing moves the bar after destroy.
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void pushTrailerDetailOpensTheDetail() {
        installYoutube();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("naction", "{\"type\":\"trailer_detail\",\"key\":\"TrlEmber001\"}").putExtra("nid", "4");
        Activity main = AppRunner.start(push);
        TrailerDetailActivity detail = (TrailerDetailActivity) AppRunner.follow(main);
        // Home forwards the push to the detail of that trailer, whose title and movie name then
        // load.
        AppRunner.waitFor("detail", () -> text(detail, R.id.tv_title).equals("Ember Road - Trailer"));
        assertEquals("TrlEmber001", ((YouTubePlayerView) detail.findViewById(R.id.youtube_view)).getPlayer().cuedVideoId);
        assertEquals("Ember Road", text(detail, R.id.tv_pd_name));
    }

    @Test
    public void footerLoadsOnePageAtATimeAndARefreshBringsItBack() {
        MainActivity main = AppRunner.launchHome();
        TrailerListFragment tab = trailerTab(main);
        row(tab, 0);
        tab.onScrollStateChanged(tab.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Row 0 is far from the footer, so a stop there keeps page at 1.
        assertEquals("a stop away from the footer loads nothing", 1, tab.page);

        row(tab, 10);
        tab.onScrollStateChanged(tab.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two stops in a row at the footer start only one load.
        tab.onScrollStateChanged(tab.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.waitFor("second page", () -> tab.trailers.size() >= 12);
        AppRunner.idle(Duration.ofMillis(300));
        // After more idle time the list still holds 12, not a page more.
        assertEquals("one page load at a time", 12, tab.trailers.size());
        assertEquals(0, tab.listView.getFooterViewsCount());

        // A status 0 page is rejected, leaves the 12 items and sets the footer progress to
        // INVISIBLE.
        assertFalse(new TrailerPageCallback(tab, 2).validate("{\"status\":\"0\"}"));
        assertEquals(12, tab.trailers.size());
        assertEquals(View.INVISIBLE, tab.footerProgress.getVisibility());

        // Page 1 with two items and a total of 30, data encoded with XEncode as the server sends
        // it.
        String page = "{\"status\":\"1\",\"total\":30,\"data\":\"" + XEncode.Encode("[{\"id\":\"a\",\"like\":\"3\"},{\"id\":\"b\"}]") + "\"}";
        assertTrue(new TrailerPageCallback(tab, 1).validate(page));
        assertEquals("a refresh replaces the list", 2, tab.trailers.size());
        // Page 1 replaces the list instead of adding to it; with 2 of 30 loaded the footer
        // returns.
        assertEquals("and puts the footer back", 1, tab.listView.getFooterViewsCount());
    }

    @Test
    public void voteStoreKeepsTheLastThirtyAndRowsRefuseTheOppositeVote() {
        // A prefix unique to this run keeps its ids apart from ones already in the stored vote
        // list.
        String p = "vote" + System.nanoTime() + "_";
        for (int i = 0; i <= 30; i++) {
            YoutubeVoteStore.addLike(p + i);
        }
        // 31 likes are added; the oldest (0) falls out and 1 to 30 stay.
        assertFalse(YoutubeVoteStore.isLiked(p + 0));
        assertTrue(YoutubeVoteStore.isLiked(p + 1) && YoutubeVoteStore.isLiked(p + 30));
        // The stored like list holds 30 ids joined by ";".
        assertEquals(30, AppConfig.getSetting("youtube_like_ids").split(";").length);

        YoutubeVoteStore.addDislike(p + "d");
        List<Trailer> list = new ArrayList<>();
        list.add(new Trailer(p + "d", "Disliked", "", "", "1:00", "", "", "5", "", "2", "0", "", ""));
        list.add(new Trailer(p + 30, "Liked", "", "", "1:00", "", "", "5", "7", "", "0", "", ""));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrailerListAdapter adapter = new TrailerListAdapter(activity, list);
        View disliked = adapter.getView(0, null, new android.widget.FrameLayout(activity));
        // Blank counts show as 0 and a stored vote adds one, so this row's dislike of 2 shows 3.
        assertEquals(Arrays.asList("0", "3"), Arrays.asList(text(disliked, R.id.tv_like_num), text(disliked, R.id.tv_dislike_num)));
        assertFalse(disliked.findViewById(R.id.btn_dislike).isEnabled());
        disliked.findViewById(R.id.btn_like).performClick();
        // A disliked row refuses a like: the count stays 0 and nothing is stored.
        assertEquals("0", text(disliked, R.id.tv_like_num));
        assertFalse(YoutubeVoteStore.isLiked(p + "d"));

        View liked = adapter.getView(1, null, new android.widget.FrameLayout(activity));
        // The stored like turns 7 into 8; the blank dislike shows 0.
        assertEquals(Arrays.asList("8", "0"), Arrays.asList(text(liked, R.id.tv_like_num), text(liked, R.id.tv_dislike_num)));
        liked.findViewById(R.id.btn_dislike).performClick();
        assertEquals("0", text(liked, R.id.tv_dislike_num));
        // A liked row refuses a dislike in the same way.
        assertFalse(YoutubeVoteStore.isDisliked(p + 30));
    }

    @Test
    public void parsesTrailerPagesAndTheDetail() throws Exception {
        // Empty input and a status 0 response both give null rather than a list.
        assertNull(TrailerApi.parseTrailers(""));
        assertNull(TrailerApi.parseTrailers("{\"status\":\"0\",\"total\":3}"));
        try {
            // Data that decodes to something other than a JSON array throws JSONException.
            TrailerApi.parseTrailers("{\"status\":1,\"data\":\"" + XEncode.Encode("{not a list") + "\"}");
            fail();
        } catch (JSONException expected) {
        }
        String json = "[{\"id\":\"t1\",\"title\":\"One\",\"movie_id\":\"m1\",\"movie_title\":\"Movie\",\"duration\":\"90\","
                + "\"poster\":\"p\",\"small_poster\":\"s\",\"genre\":\"g\",\"view_count\":\"12\",\"like\":\"3\",\"dislike\":\"1\","
                + "\"release_date\":\"2026-01-02\",\"status\":\"2\"}]";
        // Status given as the number 1 is accepted; the total comes from "total", not from the
        // list size.
        Trailers trailers = TrailerApi.parseTrailers("{\"status\":1,\"total\":25,\"data\":\"" + XEncode.Encode(json) + "\"}");
        assertEquals(25, trailers.getTotal());
        Trailer t = (Trailer) trailers.getListTrailer().get(0);
        // Each JSON field lands in its getter.
        assertEquals(Arrays.asList("t1", "One", "m1", "Movie", "90", "p", "s", "g", "12", "3", "1", "2026-01-02", "2"),
                Arrays.asList(t.getId(), t.getTitle(), t.getMovie_id(), t.getMovie_title(), t.getDuration(), t.getPoster(),
                        t.getSmall_poster(), t.getGenre(), t.getView_count(), t.getLike(), t.getDislike(),
                        t.getRelease_date(), t.getStatus()));

        // The id "none" matches no trailer; the wait below only ensures the screen's own request
        // is over before the callback is called directly.
        TrailerDetailActivity detail = Robolectric.buildActivity(TrailerDetailActivity.class,
                new Intent().putExtra("trailer_id", "none")).setup().get();
        AppRunner.waitFor("detail request", () -> detail.loadingView.getVisibility() == View.GONE);
        String info = "{\"id\":\"t1\",\"title\":\"One\",\"view_count\":\"1500\",\"like\":\"\",\"dislike\":\"4\"}";
        TrailerInfoCallback callback = new TrailerInfoCallback(detail);
        // trailer_info alone is rejected because movie_info is missing.
        assertFalse("movie_info is required", callback.validate(
                "{\"status\":\"1\",\"data\":\"" + XEncode.Encode("{\"trailer_info\":" + info + "}") + "\"}"));
        assertFalse(callback.validate("{\"status\":\"2\"}"));
        // After the rejected responses the trailer action block stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.include_video_action).getVisibility());
        String movie = "{\"id\":\"\",\"title\":\"Film\",\"rate\":3.5,\"language\":\"French\",\"desc\":\"Short.\"}";
        assertTrue(callback.validate("{\"status\":\"1\",\"data\":\"" + XEncode.Encode(
                "{\"trailer_info\":" + info + ",\"movie_info\":" + movie + "}") + "\"}"));
        // 1500 views show as "1K Views" and an empty like count shows as "0".
        assertEquals(Arrays.asList("One", "1K Views", "0", "4"), AppRunner.texts(detail.findViewById(R.id.include_video_action)));
        assertEquals(Arrays.asList("Film", "3.5", "French"), AppRunner.texts(detail.findViewById(R.id.include_info)));
        // With this short description the description arrow view stays gone.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_pd_desc).getVisibility());
    }
}
