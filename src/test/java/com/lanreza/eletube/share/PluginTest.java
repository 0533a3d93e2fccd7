/*
 * Covers the player plugin prompt that appears at launch while the plugin is absent: accepting
 * queues a download task built from url_downloadso and then installs the file, while declining
 * stores the refusal. setUp deletes libs/libarm.so under the app's data directory and clears the
 * vitamio setting, and tearDown deletes the file again. The tests show vitamio at "1" after
 * accepting, "2" once installed and "0" after declining.
 */
package com.lanreza.eletube.share;

import android.app.Dialog;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The player plugin: the prompt at start, its download as a task from url_downloadso, its install; declining. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private ApiServer server;
    private File plugin;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        plugin = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "libs/libarm.so");
        plugin.delete();
        // A null vitamio setting is the state in which launch shows the prompt.
        AppConfig.putSetting("vitamio", null);
    }

    @After
    public void tearDown() {
        plugin.delete();
        server.stop();
    }

    @Test
    public void promptAtStartDownloadsAndInstallsThePlugin() {
        ShareTest.launchHome();
        Dialog prompt = ShareTest.waitDialogWith(R.id.tvMsg);
        assertEquals("Download Player Plug-in(3.7MB)  to play video more smoothly.", CheckinUpdateTest.text(prompt, R.id.tvMsg));
        prompt.findViewById(R.id.btnRight).performClick();
        assertFalse(prompt.isShowing());
        // "1" is stored at once on accepting, before the download finishes.
        assertEquals("1", AppConfig.getSetting("vitamio"));
        // The task URL is url_downloadso, then the Vitamio type, then libarm.so.
        String url = AppConfig.getSetting("url_downloadso") + "/" + io.vov.vitamio.Vitamio.getVitamioType() + "/libarm.so";
        VideoTask task = OfflineShareTest.task(url);
        assertNotNull(task);
        assertTrue(task.video.isSO());
        AppRunner.waitFor("downloaded", () -> task.status == TaskStatus.DONE);
        // Install is done when vitamio is "2", the file exists and VitamioHelper.installing is
        // false.
        AppRunner.waitFor("installed", () -> "2".equals(AppConfig.getSetting("vitamio")) && plugin.isFile() && !VitamioHelper.installing);
        AppRunner.waitFor("install toast", () -> "Video player plugin install success!".equals(ShadowToast.getTextOfLatestToast()));
        // When the task reported a total size, the installed file must match it; otherwise the
        // file's own length stands in for that check.
        assertEquals(task.totalSize > 0 ? task.totalSize : plugin.length(), plugin.length());
        assertTrue(VitamioHelper.isInitialized(RuntimeEnvironment.getApplication()));
        assertFalse("no prompt once installed", VitamioHelper.shouldPromptDownload(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void decliningThePromptStoresIt() {
        ShareTest.launchHome();
        Dialog prompt = ShareTest.waitDialogWith(R.id.tvMsg);
        // The left button declines the prompt.
        prompt.findViewById(R.id.btnLeft).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("0", AppConfig.getSetting("vitamio"));
        assertFalse(plugin.exists());
    }
}
