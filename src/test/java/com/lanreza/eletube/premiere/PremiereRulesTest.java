/*
 * Exercises the premiere screens' parsing and view branches under Robolectric, against a local
 * ApiServer that each test starts fresh and stops afterwards. Each screen test first lets a real
 * screen make its own request. It then builds that screen's callback and feeds it hand-made
 * replies through validate, checking the boolean result and the visibility, text and drawables of
 * the screen's views. The reply helper wraps an encoded payload in a status "1" envelope, and card
 * supplies the fields of one premiere entry, so each case changes only what it tests.
 */
package com.lanreza.eletube.premiere;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.R;
import com.lanreza.eletube.model.PremiereFile;
import com.lanreza.eletube.model.PremierePoster;
import com.lanreza.eletube.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The parsing rules and branches the premiere screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PremiereRulesTest {
    /**
     * Replaced in setUp and stopped in tearDown, so the call log each test inspects holds only
     * that test's requests.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        com.lanreza.eletube.net.FileCache.getInstance().clearAll();
        // As MainActivity does before any premiere screen can be reached.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the success envelope the callbacks accept: status "1" with the payload's JSON text
     * passed through ApiServer.xEncode, so reply(new JSONArray()) encodes the text "[]".
     */
    private static String reply(Object data) throws JSONException {
        return new JSONObject().put("status", "1").put("data", ApiServer.xEncode(data.toString())).toString();
    }

    /**
     * Every field is fixed except day_left and status, the two inputs the index card's countdown
     * and badge branch on; the rate 3.5 is what rateText must show.
     */
    private static JSONObject card(int dayLeft, String status) throws JSONException {
        return new JSONObject().put("id", "x1").put("title", "T").put("poster", "").put("release_date", "2027-02-02")
                .put("view_num", "12").put("rate", 3.5).put("day_left", dayLeft).put("status", status);
    }

    @Test
    public void indexCardBadgeAndDaysLeftBranches() throws Exception {
        // A bare FragmentActivity hosts the fragment, and executePendingTransactions attaches it
        // at once so it issues its own index request.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PremiereFragment tab = new PremiereFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // Waiting until the server has logged premiere_index and tab.premiere is set lets the
        // fragment's own load finish before the callback is driven by hand.
        AppRunner.waitFor("index request", () -> !server.calls("premiere_index").isEmpty() && tab.premiere != null);
        PremiereLoadCallback callback = new PremiereLoadCallback(tab);

        // The spinner is made visible first, so the next assertion proves a refused reply hides it
        // rather than merely leaving it hidden.
        tab.progressBar.setVisibility(View.VISIBLE);
        // validate returns false for status "0", for null, and for status "1" whose data does not
        // decode to JSON.
        assertFalse(callback.validate(new JSONObject().put("status", "0").put("data", "").toString()));
        assertEquals("the spinner hides on a refused reply too", View.GONE, tab.progressBar.getVisibility());
        assertFalse(callback.validate(null));
        assertFalse("data that is not encoded JSON", callback.validate(new JSONObject().put("status", "1").put("data", "@@").toString()));

        // day_left 5 with status "2": the countdown shows "5" and status "2" picks the hot badge.
        assertTrue(callback.validate(reply(card(5, "2"))));
        assertEquals(View.VISIBLE, tab.dayLeftLayout.getVisibility());
        assertEquals("5", tab.daysLeftText.getText().toString());
        assertEquals(View.VISIBLE, tab.tipImage.getVisibility());
        assertEquals(R.drawable.ic_tip_hot, shadowOf(tab.tipImage.getDrawable()).getCreatedFromResId());
        assertEquals("3.5", tab.rateText.getText().toString());

        assertTrue(callback.validate(reply(card(0, "3"))));
        assertEquals("no countdown on the release day", View.GONE, tab.dayLeftLayout.getVisibility());
        assertEquals("no badge for another status", View.GONE, tab.tipImage.getVisibility());
        // A negative day_left hides the countdown like 0 does, so of 5, 0 and -2 only 5 shows it;
        // status "1" picks the new badge.
        assertTrue(callback.validate(reply(card(-2, "1"))));
        assertEquals(View.GONE, tab.dayLeftLayout.getVisibility());
        assertEquals(R.drawable.ic_tip_new, shadowOf(tab.tipImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, tab.tipImage.getVisibility());
    }

    @Test
    public void detailParsingFilesAndEmptyBranches() throws Exception {
        // Starts the detail screen with id "none", then waits until its detail request is logged
        // and the loading view is gone, so the asserts see the screen after the load that leaves
        // premiere null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiereDetailActivity.class).putExtra("id", "none");
        ActivityController<PremiereDetailActivity> screen = Robolectric.buildActivity(PremiereDetailActivity.class, intent).setup();
        PremiereDetailActivity detail = screen.get();
        AppRunner.waitFor("refused detail", () -> !server.calls("premiere_detail").isEmpty()
                && detail.loadingView.getVisibility() == View.GONE);
        assertNull("an unknown id leaves the page empty", detail.premiere);
        assertEquals(View.INVISIBLE, detail.scrollView.getVisibility());
        PremiereDetailLoadCallback callback = new PremiereDetailLoadCallback(detail);

        // Its files array holds a string, so the whole movie is rejected and detail.premiere stays
        // null, not just that entry.
        JSONObject movie = card(3, "1").put("id", "none").put("desc", "Short.").put("shareit", "").put("rate_num", 7)
                .put("files", new JSONArray().put("not an object"));
        assertFalse("a file that is not an object fails the load", callback.validate(reply(movie)));
        assertNull(detail.premiere);

        // With files removed the load succeeds. The clicks on choose, download and play must then
        // neither throw nor hide the play button while premiereFile is null.
        movie.remove("files");
        assertTrue(callback.validate(reply(movie)));
        assertEquals(View.VISIBLE, detail.scrollView.getVisibility());
        assertEquals("no files: nothing to share", View.GONE, detail.findViewById(R.id.include_share).getVisibility());
        assertEquals("no files: no footer", View.GONE, detail.footerLayout.getVisibility());
        // Pausing and resuming checks that the resume path does not bring the footer back when
        // there are no files.
        screen.pause().resume();
        assertEquals("nor after a pause", View.GONE, detail.footerLayout.getVisibility());
        assertNull(detail.premiereFile);
        assertEquals(View.GONE, detail.descArrow.getVisibility());
        assertEquals("Share it", detail.shareitButton.getText().toString());
        assertEquals("7 Rate", detail.rateNumText.getText().toString());
        detail.findViewById(R.id.btn_pd_choose).performClick();
        detail.findViewById(R.id.btn_pd_download).performClick();
        detail.findViewById(R.id.play_btn).performClick();
        assertEquals("nothing plays without a file", View.VISIBLE, detail.findViewById(R.id.play_btn).getVisibility());

        // The first file's filesize, 5000000000, is above Integer.MAX_VALUE, so reading it back as
        // 5000000000L shows sizes are kept as long. The second file omits paly_filesize and still
        // parses.
        movie.put("files", new JSONArray()
                .put(new JSONObject().put("title", "HD").put("filesize", 5000000000L).put("url", "u1").put("play_url", "p1").put("paly_filesize", 7))
                .put(new JSONObject().put("title", "SD").put("filesize", 10).put("url", "u2").put("play_url", "p2")));
        assertTrue(callback.validate(reply(movie)));
        List<PremiereFile> files = detail.premiere.getFiles();
        assertEquals(2, files.size());
        assertEquals(5000000000L, files.get(0).getSize());
        assertEquals("p1", files.get(0).getPlay_url());
        // The first file becomes the selected premiereFile, and its title fills qualityText.
        assertEquals("HD", detail.premiereFile.getTitle());
        assertEquals("HD", detail.qualityText.getText().toString());
        assertEquals(View.VISIBLE, detail.footerLayout.getVisibility());
    }

    @Test
    public void posterListParsing() throws Exception {
        // A reply with status 0 and no data yields null rather than an empty list.
        assertNull(PremierePosterParser.parsePosters(new JSONObject().put("status", 0).toString()));
        JSONArray posters = new JSONArray()
                .put(new JSONObject().put("id", "a").put("poster", "big-a").put("small_poster", "small-a"))
                .put(new JSONObject().put("id", "b").put("poster", "big-b"));
        // The second poster has no small_poster and parses with "" in its place.
        List<?> list = PremierePosterParser.parsePosters(reply(posters));
        assertEquals(2, list.size());
        PremierePoster b = (PremierePoster) list.get(1);
        assertEquals("big-b", b.getPoster());
        assertEquals("", b.getSmall_poster());
        // Data that encodes an object where the array belongs makes parsePosters throw
        // JSONException.
        try {
            PremierePosterParser.parsePosters(reply(new JSONObject()));
            fail("an object where the list should be");
        } catch (JSONException expected) {
        }

        // The detail screen serves only as host for PosterListCallback. Both an empty list and a
        // list holding a bare number return false and leave the include_poster section gone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiereDetailActivity.class).putExtra("id", "none");
        PremiereDetailActivity detail = (PremiereDetailActivity) AppRunner.start(intent);
        PosterListCallback callback = new PosterListCallback(detail);
        assertFalse("an empty list shows no strip", callback.validate(reply(new JSONArray())));
        assertFalse(callback.validate(reply(new JSONArray().put(1))));
        assertEquals(View.GONE, detail.findViewById(R.id.include_poster).getVisibility());
        // Two posters add two children to llyt_poster, each tagged with its index, so the second
        // carries 1.
        assertTrue(callback.validate(reply(posters)));
        LinearLayout strip = (LinearLayout) detail.findViewById(R.id.llyt_poster);
        assertEquals(2, strip.getChildCount());
        assertEquals(1, strip.getChildAt(1).getTag());
    }
}
