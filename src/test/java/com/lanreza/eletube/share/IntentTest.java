/*
 * Opens MainActivity with VIEW intents through its manifest aliases and checks the player intent
 * it starts, then covers the first-run share lookup read from the app's own APK. view builds the
 * activity through Robolectric with the component set to an alias, and player consumes the next
 * started activity and asserts it targets NewPlayerActivity with videoType 6. Media files are
 * written under external storage in the folder layout that OfflineShareTest's offline share
 * produces. The share case swaps applicationInfo.sourceDir for a small zip and restores it in
 * finally.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.media.player.activity.NewPlayerActivity;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.utils.PrefsHelper;
import com.lanreza.eletube.video.VideoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** External intents into MainActivity, the share-install lookup and the player plugin. */
@RunWith(RobolectricTestRunner.class)
public class IntentTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        // "2" marks the plugin as installed so no plugin prompt opens; the play-error case clears
        // it itself.
        AppConfig.putSetting("vitamio", "2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts MainActivity as the named manifest entry (an activity-alias) with this VIEW data. */
    static MainActivity view(String alias, Uri data, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, type);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), alias));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Writes 64 zero bytes so the file exists with a nonzero size, replacing any earlier content;
     * missing parent folders are created first.
     */
    static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        return f;
    }

    /**
     * Consumes the started activity, so each call checks a new launch; it fails if nothing was
     * started.
     */
    static Intent player(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("player started", next);
        assertEquals(NewPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("videoType", 0));
        return next;
    }

    @Test
    public void videoFilesAndSharedPagesFromOtherAppsOpenThePlayer() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File clip = file(movies, "clip one.mp4");
        Intent play = player(view("com.lanreza.eletube.NewPlayerActivity", Uri.fromFile(clip), "video/mp4"));
        // The player receives a bare absolute path rather than a file URI, and vid is false for a
        // plain video file.
        assertEquals(clip.getAbsolutePath(), play.getData().toString());
        assertEquals("clip one.mp4", play.getStringExtra("displayName"));
        assertFalse(play.getBooleanExtra("vid", true));
        // A path with no scheme and a space in the name must reach the player unsplit.
        play = player(view("com.lanreza.eletube.NewPlayerActivity", Uri.parse(clip.getAbsolutePath()), "video/mp4"));
        assertEquals("a path with no scheme stays whole", clip.getAbsolutePath(), play.getData().toString());

        // A folder named dataFolderName plus "_abc123" is the offline-share layout: opening its
        // page plays the .vid beside it with vid set true.
        File folder = new File(movies, AppRunner.dataFolderName() + "_abc123");
        File vid = file(folder, "abc123.vid");
        File page = file(folder, "Click Me to Play abc123.html");
        play = player(view("com.lanreza.eletube.HTML", Uri.fromFile(page), "text/html"));
        assertEquals(vid.getAbsolutePath(), play.getData().toString());
        assertEquals("abc123.vid", play.getStringExtra("displayName"));
        assertTrue(play.getBooleanExtra("vid", false));
        // The page's own link: eletube://play?k=<the page's URL>
        String link = "eletube://play?k=" + URLEncoder.encode(Uri.fromFile(page).toString(), "UTF-8");
        // The custom-scheme link carries no MIME type and is sent to the MainActivity class
        // itself, not to an alias.
        play = player(view(MainActivity.class.getName(), Uri.parse(link), null));
        assertEquals(vid.getAbsolutePath(), play.getData().toString());

        // A play error reported back by the player offers the plugin.
        AppConfig.putSetting("vitamio", null);
        MainActivity main = view("com.lanreza.eletube.NewPlayerActivity", Uri.fromFile(clip), "video/mp4");
        Intent sent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("type", -1));
        assertEquals("Play error. Needs to download Player Plug-in(3.7MB) to play this video.",
                CheckinUpdateTest.text(ShareTest.waitDialogWith(R.id.tvMsg), R.id.tvMsg));
    }

    @Test
    public void shareInstallOpensTheSharedItemOnFirstRun() throws Exception {
        // The server returns the hash under which it keeps the share for video VidCook0001.
        String hash = server.registerShare("video", "VidCook0001");
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.apk");
        // An empty entry named META-INF/sharehash_<hash> is enough; the app reads the hash from
        // the entry name in its own APK.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/sharehash_" + hash));
            zip.closeEntry();
        }
        String sourceDir = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
        // sourceDir is shared application state, so it is restored in finally even when an
        // assertion fails.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getAbsolutePath();
        try {
            // Empty first_install values make this launch count as the first run.
            PrefsHelper.putString("first_install_share", "");
            AppConfig.putSetting("first_install", "");
            MainActivity main = ShareTest.launchHome();
            AppRunner.waitFor("detail opened", () -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(hash, server.lastParams("share_get").get("hash"));
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("VidCook0001", detail.getStringExtra("id"));

            // The second launch must not look up the share again or open another activity.
            MainActivity again = ShareTest.launchHome();
            AppRunner.idle(java.time.Duration.ofMillis(300));
            assertEquals("first run only", 1, server.calls("share_get").size());
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = sourceDir;
        }
    }
}
