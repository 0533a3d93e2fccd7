/*
 * Robolectric tests, run with native graphics, for the search screen reached from the home header
 * and from the detail screens. A submitted query goes both to the server's youtube_search call,
 * which fills the first tab's list, and to a video search URL loaded in the second tab's web view.
 * Helpers submit through the keyboard's search action, wait for a result count that leaves out the
 * paging footer, draw the list so its rows become children, and drag it to the end to load the
 * next page. History is read by building every adapter row. It is persisted in searchhistory.db,
 * and setUp empties it before each test.
 */
package com.lanreza.eletube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanreza.eletube.download.DownloadActivity;
import com.lanreza.eletube.model.Video;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.search.SearchActivity;
import com.lanreza.eletube.search.SearchHistory;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.trailer.TrailerDetailActivity;
import com.lanreza.eletube.video.VideoDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (issue 9): the screen from the headers, history, the YouTube tab with paging, the Google tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    /**
     * A fresh host per test; calls and lastParams expose the search requests it received.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        SearchHistory.saveHistory(new ArrayList()); // the history cache is static: start each test empty
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SearchActivity openSearch() {
        // Follows the same path as the home screen's search box; follow returns the activity that
        // the click started.
        MainActivity main = AppRunner.launchHome();
        main.findViewById(R.id.laySearch).performClick();
        return (SearchActivity) AppRunner.follow(main);
    }

    /** Types the query and presses the keyboard's search key. */
    private static void type(SearchActivity search, String query) {
        EditText input = (EditText) search.findViewById(R.id.searchEt);
        input.setText(query);
        // Fires the search editor action on the box so the screen's own submit handling runs; the
        // idle lets its posted work start.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.idle(Duration.ofMillis(10));
    }

    private static ListView results(SearchActivity search) {
        return (ListView) search.findViewById(R.id.lvSearchVideo);
    }

    private static void waitForRows(SearchActivity search, int rows) {
        ListView list = results(search);
        // Footers are subtracted because the adapter count includes the load-more footer; for
        // example, a first page of 10 with a footer counts 11 - 1 = 10.
        AppRunner.waitFor(rows + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
    }

    /** Draws the result list as a device does each frame, after its layout. */
    private static void draw(ListView list) {
        // The idle lets pending layout finish before the draw; Math.max keeps the bitmap at least
        // 1x1, since createBitmap rejects a zero size.
        AppRunner.idle(Duration.ofMillis(50));
        list.draw(new Canvas(Bitmap.createBitmap(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Drags the list up to its end, as a finger would, letting go at rest. */
    private static void scrollToEnd(ListView list) {
        // One clock value t is advanced by hand, so every event in every gesture carries a later
        // timestamp than the one before.
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2, bottom = list.getHeight() - 5;
        // Six swipes, each ending with a lift 1000 ms after the last move, so the release is near
        // zero speed and the list stops instead of flinging.
        for (int n = 0; n < 6; n++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            // With a 400 px tall list, bottom is 395 and the moves go 395, 355, …, 35, which is
            // ten steps 100 ms apart.
            for (int y = bottom; y > 5; y -= 40) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, MotionEvent.ACTION_UP, x, 5, 0));
            AppRunner.idle(Duration.ofMillis(50));
        }
    }

    private static List<String> history(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.lvSearchHistory);
        List<String> out = new ArrayList<>();
        // Each row is built with no convertView, so rows off screen are read too; without an
        // adapter the loop stops at once and the list is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row gives all its texts, so the final clear row appears as its label.
            out.addAll(AppRunner.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private void addVideos(String word, int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            // Ids run VidPage1..n and titles are "<word> clip i"; the duration ends in i % 10, so
            // 10 gives 1:00 and 15 gives 1:05, and views grow by 1000 per video.
            server.addVideo(new JSONObject().put("id", "VidPage" + i).put("title", word + " clip " + i)
                    .put("duration", "1:0" + (i % 10)).put("url", "/media/VidCook0001.mp4").put("genre", "Test")
                    .put("view_count", 1000 * i).put("publish_time", "2026-01-01"));
        }
    }

    @Test
    public void searchScreenFromTheHeadersSendsEachQueryToBothTabs() throws Exception {
        SearchActivity search = openSearch();
        assertEquals(Arrays.asList("YOUTUBE", "GOOGLE"), AppRunner.texts(search.findViewById(R.id.psts_search)));
        View clear = search.findViewById(R.id.btnClear);
        EditText input = (EditText) search.findViewById(R.id.searchEt);
        // The box has focus on open, and the clear button shows only while the box holds text.
        assertTrue(input.hasFocus());
        assertEquals(View.GONE, clear.getVisibility());
        input.setText("pasta");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        InputMethodManager keyboard = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        Thread.sleep(400); // the box's focus brings the keyboard up 300 ms later
        AppRunner.waitFor("keyboard", () -> shadowOf(keyboard).isSoftInputVisible());

        type(search, "pasta");
        // Submitting hides the soft keyboard again.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        waitForRows(search, 1);
        draw(results(search));
        // The same query reaches both tabs: as kw on the server call and as q in the web tab's
        // URL.
        assertEquals("pasta", server.lastParams("youtube_search").get("kw"));
        WebView web = (WebView) search.findViewById(R.id.wv_search);
        assertEquals("http://www.google.com/search?tbm=vid&hl=en&q=pasta", shadowOf(web).getLastLoadedUrl());

        // The download list button opens the download screen.
        search.findViewById(R.id.btnDownloadList).performClick();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // The search buttons on the premiere and trailer detail screens each open the search
        // screen as well.
        Activity premiere = AppRunner.start(new Intent(search, PremiereDetailActivity.class).putExtra("id", "pm101"));
        premiere.findViewById(R.id.btn_search).performClick();
        assertTrue(AppRunner.follow(premiere) instanceof SearchActivity);
        Activity trailer = AppRunner.start(new Intent(search, TrailerDetailActivity.class).putExtra("trailer_id", "TrlHarbor01"));
        trailer.findViewById(R.id.btn_search).performClick();
        assertTrue(AppRunner.follow(trailer) instanceof SearchActivity);
    }

    @Test
    public void historyRowsSearchCopyAndClear() throws Exception {
        SearchActivity search = openSearch();
        ListView list = (ListView) search.findViewById(R.id.lvSearchHistory);
        search.findViewById(R.id.btnSearch).performClick(); // empty box: refused, nothing searched
        assertEquals("Invalid search keywords", ShadowToast.getTextOfLatestToast());
        // The refused empty box sends nothing to the server.
        assertTrue(server.calls("youtube_search").isEmpty());

        type(search, "bread");
        type(search, "train");
        AppRunner.waitFor("train's rows", () -> AppRunner.texts(results(search)).contains("Night Train Through the Alps"));
        // While results show, the history list is hidden; clearing the box shows it again, newest
        // first, followed by the clear row.
        assertEquals(View.GONE, list.getVisibility());
        search.findViewById(R.id.btnClear).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("train", "bread", "Clear search history"), history(search));

        // Tapping a row's right part copies it into the box without searching.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_right).performClick();
        EditText input = (EditText) search.findViewById(R.id.searchEt);
        // Copying a query fills the box and leaves the history list showing.
        assertEquals("bread", input.getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Tapping the row searches its query.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Searching an existing entry moves it to the top instead of adding a second copy.
        AppRunner.waitFor("bread's rows", () -> AppRunner.texts(results(search)).contains("Bread Without an Oven"));
        assertEquals(Arrays.asList("bread", "train", "Clear search history"), history(search));
        // The file holds only the query list, as one serialized object in display order, without
        // the clear row.
        try (ObjectInputStream in = new ObjectInputStream(AppConfig.openInput("searchhistory.db"))) {
            assertEquals(Arrays.asList("bread", "train"), in.readObject());
        }

        // The same query again after a clear shows its results again.
        search.findViewById(R.id.btnClear).performClick();
        type(search, "bread");
        // Results hide the history even when the query repeats the latest entry.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.btnClear).getVisibility());

        // The last row clears the history and its file.
        list.getAdapter().getView(2, null, list).performClick();
        // The clear row empties the adapter and deletes the history file from app storage.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(search.getFileStreamPath("searchhistory.db").exists());
    }

    @Test
    public void youtubeTabListsTheMatchesAndOpensTheVideo() {
        SearchActivity search = openSearch();
        type(search, "cooking");
        // The query "cooking" matches two seeded videos.
        waitForRows(search, 2);
        ListView list = results(search);
        // Drawing attaches the rows, so texts reads titles, durations and view counts from them.
        draw(list);
        List<String> rows = AppRunner.texts(list);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Quick Pasta in Ten Minutes", "10:12", "20K views",
                "Bread Without an Oven", "7:40", "9K views")));

        // Child 1 is the second result; its intent carries that Video and "search" as the origin.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("search", next.getStringExtra("from"));
        assertEquals("VidCook0002", ((Video) next.getSerializableExtra("video")).getId());
        Activity detail = AppRunner.start(next);
        assertTrue(detail instanceof VideoDetailActivity);
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("Bread Without an Oven"));
        // Related videos load asynchronously, and the detail screen must still be scrolled to its
        // top afterwards.
        AppRunner.waitFor("related", () -> ((ListView) detail.findViewById(R.id.lvVideo)).getCount() > 0);
        assertTrue(com.lanreza.eletube.video.VideoTest.atTop(detail));
    }

    @Test
    public void googleTabLoadsTheQueryPageAndPlaysFullScreenInTheContainer() {
        SearchActivity search = openSearch();
        View google = null;
        // Finds the tab by its label among the strip's touchable views; if no tab matches, google
        // stays null and the click throws.
        for (View v : search.findViewById(R.id.psts_search).getTouchables()) {
            if (AppRunner.texts(v).contains("GOOGLE")) google = v;
        }
        google.performClick();
        // Page index 1 of the pager is the web tab.
        assertEquals(1, ((ViewPager) search.findViewById(R.id.vpSearch)).getCurrentItem());
        type(search, "night train");
        WebView web = (WebView) search.findViewById(R.id.wv_search);
        // The space in the query is percent-encoded as %20 in the loaded URL.
        assertEquals("http://www.google.com/search?tbm=vid&hl=en&q=night%20train", shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        FrameLayout container = (FrameLayout) search.findViewById(R.id.videoFullScreenView);
        View video = new View(search);
        boolean[] hidden = new boolean[1];
        // The callback flag records that hiding also notifies the web view that its full-screen
        // view closed.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Showing adds the video as the container's only child and makes the container visible;
        // hiding removes it again.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(video, container.getChildAt(0));
        chrome.onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertTrue(hidden[0]);
    }

    @Test
    public void historyKeepsTheLastTenNewestFirstWithoutDuplicates() {
        SearchActivity search = openSearch();
        // Eleven queries, q1..q11, are one more than the ten-entry limit, so q1 is dropped.
        for (int i = 1; i <= 11; i++) {
            type(search, "q" + i);
        }
        type(search, "Q5"); // a duplicate in other case moves to the top with its new spelling
        type(search, "Q5"); // the same query again is not searched again
        type(search, "   "); // blank is not searched
        search.findViewById(R.id.btnClear).performClick();
        // Expected order: Q5 at the top in its new spelling and q5 gone, then q11 down to q2
        // without q5, ten entries plus the clear row.
        assertEquals(Arrays.asList("Q5", "q11", "q10", "q9", "q8", "q7", "q6", "q4", "q3", "q2", "Clear search history"),
                history(search));
        // Requests: 11 + the first Q5 = 12; the repeated Q5 and the blank query are not sent, and
        // the extra 300 ms idle gives a stray 13th call time to show up.
        AppRunner.waitFor("12 searches", () -> server.calls("youtube_search").size() >= 12);
        AppRunner.idle(Duration.ofMillis(300));
        assertEquals(12, server.calls("youtube_search").size());

        // A new screen reads the same history back.
        search.finish();
        // A new screen loads the same history, with Q5 first.
        SearchActivity again = (SearchActivity) AppRunner.start(new Intent(search, SearchActivity.class));
        assertEquals("Q5", history(again).get(0));
        // 11 rows means the ten queries plus the clear row.
        assertEquals(11, history(again).size());
    }

    @Test
    public void resultsPageByTokenUntilTheTotalThenTheFooterGoes() throws Exception {
        // Fifteen matching videos are more than one page of 10.
        addVideos("paging", 15);
        SearchActivity search = openSearch();
        type(search, "paging");
        waitForRows(search, 10);
        ListView list = results(search);
        View spinner = search.findViewById(R.id.loading_progressbar);
        // With 10 of 15 rows loaded, the load-more footer stays, its spinner hidden until a load
        // starts.
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        Map<String, String> first = server.lastParams("youtube_search");
        // The first request asks for 10 rows and sends no page token.
        assertEquals("10", first.get("page_size"));
        assertNull(first.get("page_token"));

        scrollToEnd(list);
        waitForRows(search, 15);
        // The request triggered by scrolling carries a page token, and once all 15 rows are in,
        // the footer is removed.
        assertEquals("o10", server.lastParams("youtube_search").get("page_token"));
        assertEquals(0, list.getFooterViewsCount());
        // Index 14 is the last row, and text index 1 is its title.
        assertEquals("paging clip 15", AppRunner.texts(list.getAdapter().getView(14, null, list)).get(1));

        scrollToEnd(list); // all 15 are in: no more requests
        // Still two calls: reaching the total stops further requests.
        assertEquals(2, server.calls("youtube_search").size());

        type(search, "clip 1"); // a new query starts over with a footer and no token
        // "clip 1" is found in clip 1 and in clip 10 to clip 15, which gives 1 + 6 = 7 rows.
        waitForRows(search, 7);
        assertNull(server.lastParams("youtube_search").get("page_token"));

        type(search, "no such video"); // nothing found: the spinner goes, the old rows are gone
        // The empty-answer spinner sits in the list's parent, not in the footer.
        View loading = ((View) list.getParent()).findViewById(R.id.loadingProgressBar);
        AppRunner.waitFor("empty answer", () -> loading.getVisibility() == View.GONE);
        // The empty answer replaces the earlier rows, leaving no result rows.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
