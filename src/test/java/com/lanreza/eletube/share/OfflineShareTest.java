/*
 * Downloads a premiere movie to completion and walks its offline share: the completion tip, moving
 * the .vid into its own folder with a thumbnail and a play page, the transfer menu, and a
 * Bluetooth send of the folder. task looks up a download by its @url across DownloadClient's
 * active and finished lists and is reused by the other tests in this package. setUp empties
 * FileCache and sets process-wide HTTP proxy properties to the local server, and tearDown clears
 * them so later tests connect directly.
 */
package com.lanreza.eletube.share;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.net.FileCache;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline share of a finished .vid download: share tip, own folder with thumbnail and page, file-transfer menu. */
@RunWith(RobolectricTestRunner.class)
public class OfflineShareTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        // Each test starts with an empty FileCache.
        FileCache.getInstance().clearAll();
        // Transfer-app APKs live on outside hosts: route plain HTTP to the stand-in, which refuses them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        // The proxy properties hold for the whole JVM, so leaving them would route every later
        // test's HTTP through this server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    static VideoTask task(String url) {
        List<VideoTask> all = new ArrayList<>();
        all.addAll(DownloadClient.getInstance().activeTasks);
        all.addAll(DownloadClient.getInstance().finishedTasks);
        for (VideoTask t : all) {
            if (url.equals(t.video.get("@url"))) return t;
        }
        return null;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedMovieIsSharedOfflineFromTheShareTip() throws Exception {
        MainActivity main = ShareTest.launchHome();
        // Opens the premiere detail screen; AppRunner.follow gives back the activity that the
        // click started.
        main.findViewById(R.id.rlyt_content).performClick();
        PremiereDetailActivity detail = (PremiereDetailActivity) AppRunner.follow(main);
        AppRunner.waitFor("premiere", () -> server.calls("premiere_detail").size() > 0);
        AppRunner.idle(Duration.ofMillis(300));
        // Reports 1<<20 free blocks on the download path so the download's free-space check
        // passes.
        ShadowStatFs.registerStats(AppConfig.getSetting("gPathDonload"), 1 << 20, 1 << 20, 1 << 20);
        String url = server.baseUrl() + "/media/pm101_720.vid";

        // The download click shows a tip titled "...is downloading..." before the task runs.
        detail.findViewById(R.id.btn_pd_download).performClick();
        Dialog tip = ShareTest.dialogWith(R.id.dtitle);
        assertEquals("The Silent Harbor(720P) is downloading...", text(tip, R.id.dtitle));
        tip.findViewById(R.id.btnRight).performClick();
        VideoTask task = task(url);
        AppRunner.waitFor("download done", () -> task.status == TaskStatus.DONE);
        // The same dialog id comes back with a completed title once the task is DONE, offering
        // offline share on its right button.
        AppRunner.waitFor("share tip", () -> ShareTest.dialogWith(R.id.dtitle) != null
                && text(ShareTest.dialogWith(R.id.dtitle), R.id.dtitle).equals("The Silent Harbor(720P) is completed."));
        Dialog done = ShareTest.dialogWith(R.id.dtitle);
        assertEquals("Offline share new", text(done, R.id.btnRight));
        File original = new File(task.filePath);
        // base is the file name with a trailing .vid removed, used to name the folder, page and
        // thumbnail.
        String base = original.getName().replaceAll("\\.vid$", "");

        // Offline share moves the .vid into a folder named dataFolderName plus "_" plus base and
        // updates task.filePath; the original path no longer exists.
        done.findViewById(R.id.btnRight).performClick();
        Dialog menu = ShareTest.waitDialogWith(R.id.shareXender);
        File folder = new File(original.getParentFile(), AppRunner.dataFolderName() + "_" + base);
        assertEquals(new File(folder, original.getName()).getAbsolutePath(), task.filePath);
        assertTrue(new File(task.filePath).isFile());
        assertFalse(original.exists());
        File page = new File(folder, "Click Me to Play " + base + ".html");
        // The play page is a byte-for-byte copy of the invoke.html asset.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/invoke.html").toPath()), Files.readAllBytes(page.toPath()));
        assertTrue(new File(folder, base + "_6720.jpg").length() > 0);

        // The first transfer app is not installed, so the menu offers it, and accepting queues its
        // APK as a download task titled with the app's name.
        menu.findViewById(R.id.shareXender).performClick();
        Dialog offer = ShareTest.waitDialogWith(R.id.tvMsg);
        assertEquals("Xender is not installed. Please install it first!", text(offer, R.id.tvMsg));
        offer.findViewById(R.id.btnRight).performClick();
        VideoTask apk = task("http://web.xender.com/xender_vid.apk");
        assertNotNull("Xender APK offered as a download task", apk);
        assertEquals("Xender", apk.video.getTitle());
        assertTrue(apk.video.isAPK());

        // The folder is shared at once the next time: Bluetooth sends its files.
        detail.findViewById(R.id.btn_share_bluetooth).performClick();
        AppRunner.waitFor("bluetooth", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // ShareTest.inner unwraps the chooser; the folder's three files (.vid, page, thumbnail) go
        // out in one ACTION_SEND_MULTIPLE.
        Intent send = ShareTest.inner(shadowOf(detail).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, files.size());
        assertTrue(files.contains(Uri.fromFile(page)));
        // Sharing again leaves the moved file where it is.
        assertEquals(new File(folder, original.getName()).getAbsolutePath(), task.filePath);
    }
}
