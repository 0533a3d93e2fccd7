/*
 * Robolectric UI tests for the video features, each run against a local ApiServer that is started
 * before every test and stopped after it. A test launches the home screen or a detail screen
 * through AppRunner and drives real views with clicks and pager changes. It then checks two
 * things: the text and images on screen, and the calls and parameters the server recorded. The
 * static helpers at the top are also reachable from other tests in the package. They wait for
 * lists to fill, read TextViews, and tell whether a detail screen sits at its top.
 */
package com.lanreza.eletube.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.model.Video;
import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.server.ApiServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Video tab and video detail, reached from the tab, a push and a share-install link; the list parser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    /**
     * A fresh server for each test; picture() builds image URIs from its base URL, and the
     * assertions read its recorded calls, parameters and like counts.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
    }

    @After
    public void tearDown() {
        // Runs after every test, even one that fails, because JUnit calls @After methods after a
        // test throws.
        server.stop();
    }

    /**
     * Finds the page by the tag FragmentPagerAdapter gives its pages ("android:switcher:" + pager
     * id + ":" + position). It blocks until that page holds the 7 videos the test server lists.
     */
    static VideoListFragment videoTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_home)).setCurrentItem(2);
        // Lets the page switch and fragment creation run on the main looper before the fragment is
        // looked up by tag.
        AppRunner.idle(Duration.ofMillis(50));
        VideoListFragment tab = (VideoListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_home + ":2");
        AppRunner.waitFor("videos", () -> tab.videos.size() == 7);
        // A second idle so the filled list is laid out and getChildAt returns rows.
        AppRunner.idle(Duration.ofMillis(50));
        return tab;
    }

    /**
     * The view at id must be a TextView, or the cast throws ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the detail screen, once laid out, shows its top. */
    public static boolean atTop(Activity detail) {
        // Pending layout and scroll work runs first, so getScrollY reports where the screen
        // settled; 0 means the top.
        AppRunner.idle(Duration.ofMillis(100));
        return detail.findViewById(R.id.sv_pd).getScrollY() == 0;
    }

    /** Whether the image loader is loading the server's image at path into the view, or holds it loaded. */
    private boolean picture(View view, String path) {
        // Universal Image Loader keys both pending loads and its memory cache by URI + "_" +
        // target size. While a load is pending, the view's own key is checked; otherwise any
        // cached image counts. Matching the prefix with "_" accepts any size but not a longer
        // path.
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) view);
        return loading != null ? loading.startsWith(server.baseUrl() + path + "_")
                : ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(server.baseUrl() + path + "_"));
    }

    @Test
    public void videoTabListsTheServersVideosRefreshesWhenSelectedAndOpensARow() {
        MainActivity main = AppRunner.launchHome();
        VideoListFragment tab = videoTab(main);
        assertEquals(7, tab.listView.getAdapter().getCount());
        assertEquals(Arrays.asList("10:12", "Quick Pasta in Ten Minutes", "20K views"), AppRunner.texts(tab.listView.getChildAt(0)));
        assertTrue(picture(tab.listView.getChildAt(0).findViewById(R.id.item_image), "/img/VidCook0001.png"));

        // Counts list calls before leaving and re-entering page 2, so the wait only passes on a
        // request caused by reselecting the tab.
        int calls = server.calls("video_list").size();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        AppRunner.waitFor("reload on select", () -> server.calls("video_list").size() > calls);

        // Row 1 is the second video, VidCook0002. The intent carries the whole Video as a
        // serializable extra and marks its origin as "video".
        tab.listView.performItemClick(tab.listView.getChildAt(1), 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("VidCook0002", ((Video) detail.getSerializableExtra("video")).getId());
        assertEquals("video", detail.getStringExtra("from"));
    }

    @Test
    public void detailShowsTheVideoAndRelatedReloadsInPlaceAndTakesOneVote() {
        MainActivity main = AppRunner.launchHome();
        VideoListFragment tab = videoTab(main);
        tab.listView.performItemClick(tab.listView.getChildAt(0), 0, 0);
        VideoDetailActivity detail = (VideoDetailActivity) AppRunner.follow(main);
        // The detail screen first shows 3 related videos; Show all later expands this to 6 rows.
        AppRunner.waitFor("related", () -> detail.relatedAdapter.getCount() == 3);
        assertTrue(atTop(detail));
        assertEquals(Arrays.asList("Quick Pasta in Ten Minutes", "20K Views", "310", "12"), Arrays.asList(text(detail, R.id.tv_title),
                text(detail, R.id.tv_views), text(detail, R.id.tv_like_num), text(detail, R.id.tv_dislike_num)));
        assertTrue(picture(detail.findViewById(R.id.video_img), "/img/VidCook0001_big.png"));
        // Related videos are requested with the shown video's id as videoid.
        assertEquals("VidCook0001", server.lastParams("video_list").get("videoid"));
        assertEquals("Bread Without an Oven", ((Video) detail.relatedAdapter.getItem(0)).getTitle());

        View showAll = detail.findViewById(R.id.tv_show_all);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        // Show all lists every related video in place and hides itself, so it can be used once per
        // load.
        showAll.performClick();
        AppRunner.idle(Duration.ofMillis(50));
        ListView related = (ListView) detail.findViewById(R.id.lvVideo);
        assertEquals(6, related.getChildCount());
        assertEquals(View.GONE, showAll.getVisibility());

        // Opening a related video reuses this activity: the title changes, no new activity starts,
        // and related videos are fetched again for VidTrain001.
        related.performItemClick(related.getChildAt(1), 1, 1);
        assertNull("related videos load in place", shadowOf(detail).getNextStartedActivity());
        assertEquals("Night Train Through the Alps", text(detail, R.id.tv_title));
        AppRunner.waitFor("its related", () -> "VidTrain001".equals(server.lastParams("video_list").get("videoid"))
                && detail.relatedAdapter.getCount() == 3);
        assertTrue(atTop(detail));

        // Like then dislike: only the first vote counts. Likes go from 95 to 96, dislikes stay at
        // 2, and both buttons are disabled.
        detail.findViewById(R.id.tv_like_num).performClick();
        detail.findViewById(R.id.tv_dislike_num).performClick();
        assertEquals(Arrays.asList("96", "2"), Arrays.asList(text(detail, R.id.tv_like_num), text(detail, R.id.tv_dislike_num)));
        assertFalse(detail.findViewById(R.id.tv_like_num).isEnabled() || detail.findViewById(R.id.tv_dislike_num).isEnabled());
        AppRunner.waitFor("like sent", () -> server.videoLikes("VidTrain001") == 96);
        // Gives a wrongly sent dislike time to reach the server before checking that none arrived.
        AppRunner.idle(Duration.ofMillis(200));
        assertTrue(server.calls("video_dislike").isEmpty());
    }

    @Test
    public void shareInstallLinkAndPushOpenTheDetailById() throws Exception {
        // The app reads a share hash from an entry name META-INF/sharehash_<hash> in its own APK.
        // The test builds such a zip and points sourceDir at it for the launch, which opens the
        // shared video's detail screen.
        String hash = server.registerShare("video", "VidMusic001");
        File apk = File.createTempFile("shared", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/sharehash_" + hash));
            zip.closeEntry();
        }
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        String sourceDir = app.sourceDir;
        app.sourceDir = apk.getPath();
        MainActivity main;
        try {
            main = AppRunner.launchHome();
        } finally {
            // Restored in finally, so even a failed launch leaves later code with the real
            // sourceDir.
            app.sourceDir = sourceDir;
        }
        AppRunner.waitFor("share install", () -> shadowOf(main).peekNextStartedActivity() != null);
        VideoDetailActivity shared = (VideoDetailActivity) AppRunner.follow(main);
        AppRunner.waitFor("shared video", () -> text(shared, R.id.tv_title).equals("Street Piano Session"));

        // A push arrives as extras on a MainActivity intent: naction holds JSON naming the target
        // screen and video id, and nid is the notification id. Home forwards it to the detail
        // screen.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("naction", "{\"type\":\"video_detail\",\"key\":\"VidSpace001\"}").putExtra("nid", "3");
        Activity home = AppRunner.start(push);
        VideoDetailActivity pushed = (VideoDetailActivity) AppRunner.follow(home);
        AppRunner.waitFor("pushed video", () -> text(pushed, R.id.tv_title).equals("Space Station Morning Routine"));
        assertEquals("33K Views", text(pushed, R.id.tv_views));
        AppRunner.waitFor("its related", () -> pushed.relatedAdapter.getCount() == 3);
        assertTrue(atTop(pushed));
    }

    @Test
    public void parsesVideoLists() throws Exception {
        // Empty input and status "0" both give null. Status 1 as a number is accepted like "1",
        // and an empty array gives an empty list, not null.
        assertNull(VideoListParser.parseVideoList(""));
        assertNull(VideoListParser.parseVideoList("{\"status\":\"0\",\"data\":\"" + XEncode.Encode("[]") + "\"}"));
        assertTrue(VideoListParser.parseVideoList("{\"status\":1,\"data\":\"" + XEncode.Encode("[]") + "\"}").isEmpty());
        try {
            // The decoded data must be a JSON array; an object makes the parser throw
            // JSONException.
            VideoListParser.parseVideoList("{\"status\":\"1\",\"data\":\"" + XEncode.Encode("{\"id\":1}") + "\"}");
            fail();
        } catch (JSONException expected) {
        }
        // view_count is sent as a number and comes back as the string "1200", so every field is
        // read as text.
        String json = "[{\"id\":\"v1\",\"title\":\"One\",\"duration\":\"61\",\"url\":\"u\",\"picture_default\":\"pd\","
                + "\"picture_big\":\"pb\",\"genre\":\"g\",\"view_count\":1200,\"publish_time\":\"p\",\"create_time\":\"c\","
                + "\"hot\":\"1\",\"like\":\"5\",\"dislike\":\"2\"},{\"id\":\"v2\"}]";
        List list = VideoListParser.parseVideoList("{\"status\":\"1\",\"data\":\"" + XEncode.Encode(json) + "\"}");
        assertEquals(2, list.size());
        Video v = (Video) list.get(0);
        assertEquals(Arrays.asList("v1", "One", "61", "u", "pd", "pb", "g", "1200", "p", "c", "1", "5", "2"),
                Arrays.asList(v.getId(), v.getTitle(), v.getDuration(), v.getUrl(), v.getPicture_default(), v.getPicture_big(),
                        v.getGenre(), v.getView_count(), v.getPublish_time(), v.getCreate_time(), v.getHot(), v.getLike(),
                        v.getDislike()));
        Video bare = (Video) list.get(1);
        // Fields missing from an item come back as "" rather than null.
        assertEquals(Arrays.asList("v2", "", ""), Arrays.asList(bare.getId(), bare.getTitle(), bare.getLike()));
    }
}
