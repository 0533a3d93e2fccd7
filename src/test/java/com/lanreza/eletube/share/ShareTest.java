/*
 * Robolectric tests that drive link sharing through the app's real screens against a local host
 * server, which each test starts and stops. The helpers find a dialog by a view it contains, count
 * analytics log lines, read the clipboard, register fake installed packages and unwrap chooser
 * intents. Each test opens a share surface (the menu sheet, a movie's sheet, a home button or the
 * player's side window) and taps a target. It then checks the started intent, the clipboard or the
 * toast, and that one "share" event was logged per tap.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.widget.ListView;

import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.NewPlayerActivity;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.net.FileCache;
import com.lanreza.eletube.more.ShareWebviewActivity;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a link: the share sheet, the side window and straight to one target, and what each target does. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Base link that menu shares expect; each target appends its own ref, so copying gives
     * APP_LINK + "&ref=cu" and the "More" target sends it with no ref at all.
     */
    static final String APP_LINK = "http://www.app-share.example/player.apk?";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        // Empties the FileCache singleton so files stored by an earlier test are not present when
        // this one starts.
        FileCache.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failing test too, so the port and threads are released before
        // the next test starts its own host.
        server.stop();
    }

    /** Launcher -> home with its tabs, on this test's DownloadService. */
    static MainActivity launchHome() {
        // A DownloadService left bound by an earlier test in this JVM: bind this test's one instead.
        DownloadClient.getInstance().unbindServer(RuntimeEnvironment.getApplication());
        // Launches only after the unbind, so the home screen binds the service of this test's run.
        return AppRunner.launchHome();
    }

    /** The app's default share text, as ShareHelper holds it. */
    static String defaultShareText() throws Exception {
        // The field is private static: getDeclaredField finds it and get(null) reads it without an
        // instance. If the field is renamed, this throws NoSuchFieldException and every test using
        // the text fails.
        java.lang.reflect.Field field = com.lanreza.eletube.share.ShareHelper.class.getDeclaredField("defaultShareText");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    /** The latest showing dialog that holds a view with this id, or null. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest because one sheet can be opened several times in a test and
        // the latest showing one is wanted.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Dismissed dialogs stay in the shown list, so isShowing filters them out; finding the
            // view id is what tells one dialog kind from another.
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** How many dialogs holding a view with this id were shown so far. */
    static int shownCount(int id) {
        int n = 0;
        // Unlike dialogWith, this counts dismissed dialogs as well, so it measures how often that
        // dialog kind appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(id) != null) n++;
        }
        return n;
    }

    static Dialog waitDialogWith(int id) {
        // Polls until the dialog appears, then looks it up again to hand back the same latest
        // showing dialog.
        AppRunner.waitFor("dialog with " + id, () -> dialogWith(id) != null);
        return dialogWith(id);
    }

    /** Analytics events written with this action, as logged by Analytics.write. */
    static int logged(String action) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ana-add")) {
            // Matches on the message prefix, so "share" counts only lines starting
            // "---action[share]". Callers compare against a count taken earlier in the same test.
            if (item.msg.startsWith("---action[" + action + "]")) n++;
        }
        return n;
    }

    static void clickMenu(MainActivity main, int position) {
        ListView menu = (ListView) main.findViewById(R.id.lv_menu);
        // Builds the row with getView(position, null, menu) rather than taking an on-screen child,
        // so the click works even before the list lays out; position doubles as the item id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; call it only after something has been copied,
        // as a missing clip makes this throw.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // After this, package lookups made by the app report pkg as installed; tests call it
        // before launching so the home screen sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent inside a chooser, or the intent itself. */
    static Intent inner(Intent chooser) {
        // Share code may wrap the send intent in ACTION_CHOOSER, with the real intent in
        // EXTRA_INTENT; plain intents pass through unchanged.
        return Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
    }

    @Test
    public void shareSheetFromTheMenuAndFromAMovie() throws Exception {
        MainActivity main = launchHome();
        // Baseline of share events, so the final check counts only the two taps made here.
        int before = logged("share");
        // Menu row 0 is the entry that opens the share sheet.
        clickMenu(main, 0);
        waitDialogWith(R.id.shareCopyURL).findViewById(R.id.shareCopyURL).performClick();
        assertEquals(APP_LINK + "&ref=cu", clipboard());
        // Copying closes the sheet, so no showing dialog still holds the copy button.
        assertNull("sheet closed", dialogWith(R.id.shareCopyURL));

        main.findViewById(R.id.rlyt_content).performClick();
        PremiereDetailActivity detail = (PremiereDetailActivity) AppRunner.follow(main);
        // Waits for the detail request, then idles so the response is bound before the share
        // button is used.
        AppRunner.waitFor("premiere", () -> server.calls("premiere_detail").size() > 0);
        AppRunner.idle(Duration.ofMillis(200));
        detail.findViewById(R.id.btn_share).performClick();
        Dialog sheet = waitDialogWith(R.id.shareFacebook);
        // Opening a movie's sheet asks the server for a share link of type movie with key pm101.
        assertEquals("movie", server.lastParams("share_link").get("type"));
        assertEquals("pm101", server.lastParams("share_link").get("skey"));
        // registerShare gives the hash the server hands out for that pair, which forms the short
        // link the sheet should share.
        String link = server.baseUrl() + "/s?h=" + server.registerShare("movie", "pm101");
        sheet.findViewById(R.id.shareFacebook).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareWebviewActivity.class.getName(), web.getComponent().getClassName());
        // Facebook without its app installed goes to a web page: the link plus "&ref=fb" is
        // URL-encoded into the sharer address.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(link + "&ref=fb", "UTF-8"),
                web.getStringExtra("url"));
        // Two shares were logged: the copy and the Facebook tap.
        assertEquals(before + 2, logged("share"));
    }

    @Test
    public void shareStraightToOneTargetFromHome() throws Exception {
        // WhatsApp is installed before launch, so the home WhatsApp button can send straight to
        // it.
        install("com.whatsapp");
        MainActivity main = launchHome();
        AppRunner.waitFor("premiere", () -> server.calls("premiere_index").size() > 0);
        AppRunner.idle(Duration.ofMillis(200));
        // Drops intents started during launch so the next started one is the share.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ibtnWhatsapp).performClick();
        AppRunner.waitFor("link", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent send = inner(shadowOf(main).getNextStartedActivity());
        assertEquals("com.whatsapp", send.getPackage());
        String link = server.baseUrl() + "/s?h=" + server.registerShare("movie", "pm101");
        // The text starts with the short link, "&ref=wa", a space, the movie title and " | ".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith(link + "&ref=wa The Silent Harbor | "));
        // A direct target shares without opening the sheet.
        assertNull("no sheet", dialogWith(R.id.shareFacebook));
    }
    @Test
    public void sideWindowFromThePlayer() throws Exception {
        MainActivity main = launchHome();
        VideoItem item = new VideoItem();
        item.put("#title", "Cooking at home");
        item.put("@format", "mp4");
        item.put("@url", server.baseUrl() + "/media/VidCook0001.mp4");
        item.put("share_type", "video");
        item.put("share_value", "VidCook0001");
        // The hash and file name are made before the task is added, as the download needs them.
        item.makeHash("share-window");
        item.makeFileName();
        VideoTask t = DownloadClient.getInstance().addTask(item);
        AppRunner.waitFor("download", () -> t.status == TaskStatus.DONE);
        // Registers the downloaded file with ShadowMediaPlayer as 60000 ms long with a 10 ms
        // preparation delay, so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.filePath), new ShadowMediaPlayer.MediaInfo(60000, 10));
        NewPlayerActivity.startPlayer(main, t);
        Activity player = AppRunner.follow(main);
        AppRunner.idle(Duration.ofMillis(500));
        int before = logged("share");
        player.findViewById(R.id.share).performClick();
        Dialog window = waitDialogWith(R.id.shareSMS);
        // The player's share window docks to the right and has no close button, unlike the full
        // sheet.
        assertNull("side window has no close button", window.findViewById(R.id.shareClose));
        assertEquals(Gravity.RIGHT, window.getWindow().getAttributes().gravity);
        assertEquals("video", server.lastParams("share_link").get("type"));
        assertEquals("VidCook0001", server.lastParams("share_link").get("skey"));
        String link = server.baseUrl() + "/s?h=" + server.registerShare("video", "VidCook0001");
        window.findViewById(R.id.shareSMS).performClick();
        Intent sms = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // SMS text is link, "&ref=ms", two spaces, the video title, " | " and the default share
        // text.
        assertEquals(link + "&ref=ms  Cooking at home | " + defaultShareText(), sms.getStringExtra("sms_body"));
        assertEquals(before + 1, logged("share"));
    }

    @Test
    public void eachTargetDoesWhatShareToSays() throws Exception {
        // Only the Facebook app is installed, so the Facebook target goes to the app while
        // WhatsApp reports it missing.
        install("com.facebook.katana");
        MainActivity main = launchHome();
        int before = logged("share");
        String text = defaultShareText();
        int[] targets = {R.id.shareFacebook, R.id.shareTwitter, R.id.shareWhatsapp, R.id.shareMore, R.id.shareSMS};
        List<Intent> sent = new ArrayList<>();
        List<String> toasts = new ArrayList<>();
        for (int id : targets) {
            // The sheet is reopened for each target.
            clickMenu(main, 0);
            waitDialogWith(id).findViewById(id).performClick();
            // getNextStartedActivity returns null when a tap starts nothing, so the list keeps one
            // slot per target, null for WhatsApp.
            sent.add(shadowOf(main).getNextStartedActivity());
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        Intent fb = inner(sent.get(0));
        assertEquals("com.facebook.katana", fb.getPackage());
        // The Facebook app gets the app link with "&ref=fb&time=" and a run of digits.
        assertTrue(fb.getStringExtra(Intent.EXTRA_TEXT).matches(java.util.regex.Pattern.quote(APP_LINK + "&ref=fb&time=") + "\\d+"));
        assertEquals(ShareWebviewActivity.class.getName(), sent.get(1).getComponent().getClassName());
        // The tweet status holds the share text as is, a space, then the encoded link with
        // "&ref=tw".
        assertEquals("https://mobile.twitter.com/compose/tweet?status=" + text + " " + URLEncoder.encode(APP_LINK + "&ref=tw", "UTF-8"),
                sent.get(1).getStringExtra("url"));
        assertNull("WhatsApp missing: nothing sent", sent.get(2));
        assertEquals("Sorry, you have not installed this App", toasts.get(2));
        Intent system = sent.get(3);
        assertEquals(Intent.ACTION_CHOOSER, system.getAction());
        // "More" opens a system chooser with no fixed package, sending link and text with no ref.
        assertNull(inner(system).getPackage());
        assertEquals(APP_LINK + " " + text, inner(system).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(APP_LINK + "&ref=ms  " + text, sent.get(4).getStringExtra("sms_body"));
        // One share event per target, five in all, including the WhatsApp tap that sent nothing.
        assertEquals(before + targets.length, logged("share"));
    }
}
