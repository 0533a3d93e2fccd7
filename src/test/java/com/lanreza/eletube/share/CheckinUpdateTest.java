/*
 * Exercises first-run setup and check-in, the app update offer and the decrypter library refresh
 * against a local ApiServer that AppRunner.startHost starts before each test and tearDown stops
 * after it. setUp clears the static CheckinManager.setupDone flag and the stored update settings
 * so each test behaves like a fresh process, and tests clear the flag again to act as a later
 * process. Check-in, dialogs and downloads finish asynchronously, so each step launches the home
 * screen through ShareTest.launchHome and then polls with AppRunner.waitFor. Assertions compare
 * what the server recorded (calls, setups, lastParams, mediaRequests) with AppConfig values,
 * dialogs, toasts and started intents.
 */
package com.lanreza.eletube.share;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.widget.TextView;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.decrypt.DecrypterLibUpdater;
import com.lanreza.eletube.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First-run setup and check-in, and the app update (dialog, download task, forced download, Play). */
@RunWith(RobolectricTestRunner.class)
public class CheckinUpdateTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        // setupDone is static, so it outlives a test in the same JVM; clearing it makes the next
        // launchHome run setup and check-in again.
        CheckinManager.setupDone = false;
        // Removes update state that an earlier test stored, such as a forced minimum version in
        // appminver that would keep later offers forced.
        for (String key : new String[] {"applastver", "appminver", "@pau"}) {
            AppConfig.putSetting(key, null);
        }
        // @put holds a seconds timestamp of the last automatic update prompt; 0 means none, so an
        // automatic offer may show (see updateDecisionRules).
        AppConfig.putInt("@put", 0);
        // "2" is the value PluginTest sees once the plugin is installed, so no plugin prompt opens
        // and competes with the update dialogs.
        AppConfig.putSetting("vitamio", "2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws if the view is missing (findViewById gives null) or is not a TextView.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunSendsSetupThenCheckinOncePerProcessAndResetupRunsSetupAgain() {
        // A null clientid makes the launch a first run that creates one, and a null imsi checks
        // that null values are left out of the setup request.
        AppConfig.putSetting("clientid", null);
        AppConfig.putSetting("imei", "356938035643809");
        AppConfig.putSetting("imsi", null);
        MainActivity main = ShareTest.launchHome();
        AppRunner.waitFor("check-in", () -> server.calls("signin").size() == 1);
        List<ApiServer.Call> calls = server.calls();
        // Comparing positions in the full call log proves that the setup request was sent before
        // the sign-in.
        assertTrue(calls.indexOf(server.calls("setup").get(0)) < calls.indexOf(server.calls("signin").get(0)));
        Map<String, String> setup = server.setups().get(0);
        String clientId = AppConfig.getSetting("clientid");
        assertEquals(clientId, setup.get("clientid"));
        assertEquals("356938035643809", setup.get("imei"));
        // setups() gives decoded values, while the raw request parameter carries the
        // ApiServer.xEncode form of the same IMEI.
        assertEquals(ApiServer.xEncode("356938035643809"), server.calls("setup").get(0).params.get("imei"));
        assertFalse("null imsi is dropped", setup.containsKey("imsi"));
        assertEquals(AppConfig.getSetting("mac_address"), setup.get("mac_address"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), setup.get("os_ver"));
        assertEquals(AppConfig.getSetting("w"), setup.get("screen_width"));
        assertEquals(Build.MODEL, setup.get("model"));
        assertEquals(clientId, server.lastParams("signin").get("clientid"));
        assertEquals("1.0", server.lastParams("signin").get("lastver"));

        // Relaunching while setupDone is still true must not sign in again; the 300 ms idle gives
        // any stray request time to arrive before counting.
        main.finish();
        ShareTest.launchHome();
        AppRunner.idle(java.time.Duration.ofMillis(300));
        assertEquals("once per process", 1, server.calls("signin").size());
        assertEquals(1, server.setups().size());

        // A later process with a client id the server does not know: sign-in asks for setup again.
        CheckinManager.setupDone = false;
        AppConfig.putSetting("clientid", "client-unknown-here");
        ShareTest.launchHome();
        // Three sign-ins are expected: the first run's, the one the server answers by asking for
        // setup, and the one sent after that second setup.
        AppRunner.waitFor("resetup", () -> server.setups().size() == 2 && server.calls("signin").size() == 3);
        assertEquals("client-unknown-here", server.setups().get(1).get("clientid"));
        // applastver holds the version the check-in answer offered.
        assertEquals("1.1", AppConfig.getSetting("applastver"));
    }

    @Test
    public void updateFromCheckinIsADownloadTaskThatOpensTheInstaller() {
        // The APK URL the server offers at check-in by default, version 1.1.
        String apkUrl = server.baseUrl() + "/apk/eletube_1.1.apk";
        ShareTest.launchHome();
        Dialog dialog = ShareTest.waitDialogWith(R.id.tv_update_version);
        assertEquals("Version:1.1", text(dialog, R.id.tv_update_version));
        assertEquals("Faster downloads and a new player.", text(dialog, R.id.tv_update_des));
        // Drops earlier started activities so the next one read after the download is the
        // installer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        VideoTask task = OfflineShareTest.task(apkUrl);
        assertNotNull(task);
        // The task title ends with the offered version, here "_1.1".
        assertTrue(task.video.getTitle().endsWith("_1.1"));
        AppRunner.waitFor("apk downloaded", () -> task.status == TaskStatus.DONE);
        // Once the task is DONE, the app starts ACTION_VIEW with the APK MIME type on the
        // downloaded file's path.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(task.filePath).getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void menuCheckForcedUpdateAndPlay() throws Exception {
        // The offer equals the app's version, so the automatic check opens no dialog.
        server.setAppVersion("1.0", false);
        MainActivity main = ShareTest.launchHome();
        AppRunner.waitFor("check-in", () -> server.calls("signin").size() >= 1);
        AppRunner.idle(java.time.Duration.ofMillis(300));
        assertNull("not newer: no dialog", ShareTest.dialogWith(R.id.tv_update_version));
        // Menu item 1 is the manual check; with nothing newer it still answers with the
        // update_latest toast.
        ShareTest.clickMenu(main, 1);
        AppRunner.waitFor("no update", () -> main.getString(R.string.update_latest).equals(ShadowToast.getTextOfLatestToast()));

        // Forced: downloaded in the dialog; the stand-in's APK is not signed like the app, so it is refused.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Mounted external storage lets the forced download write to its download folder.
        server.setAppVersion("2.0", true);
        ShareTest.clickMenu(main, 1);
        Dialog dialog = ShareTest.waitDialogWith(R.id.tv_update_version);
        // A forced offer turns the cancel button into Exit.
        assertEquals(main.getString(R.string.exit), text(dialog, R.id.btnCancel));
        dialog.findViewById(R.id.btnOK).performClick();
        // The forced path shows a progress dialog and downloads from inside the dialog.
        assertNotNull("progress dialog", ShareTest.dialogWith(R.id.update_progress));
        AppRunner.waitFor("refused", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // The APK was requested, yet no file named after the app (spaces as underscores) plus
        // "_2.0.apk" stays behind, and the refused download does not end the process.
        assertTrue(server.mediaRequests().contains("GET /apk/eletube_2.0.apk"));
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "download/" + main.getString(R.string.app_name).replace(' ', '_') + "_2.0.apk").exists());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Declining a forced update closes the app.
        ShareTest.clickMenu(main, 1);
        ShareTest.waitDialogWith(R.id.tv_update_version).findViewById(R.id.btnCancel).performClick();
        // Cancelling a forced offer kills the process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The Play path when gp_switch says so and the Play Store is there.
        ShareTest.install("com.android.vending");
        server.setAppVersion("2.1", false);
        // gp_switch "1" with a market URL sends the update to the Play Store, which is installed
        // just above.
        server.setGooglePlay("1", "market://details?id=com.lanreza.eletube");
        ShareTest.clickMenu(main, 1);
        // Cleared after the click on the menu so the only activity read next is the one started by
        // OK.
        shadowOf(main).clearNextStartedActivities();
        ShareTest.waitDialogWith(R.id.tv_update_version).findViewById(R.id.btnOK).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.vending", play.getPackage());
        assertEquals("market://details?id=com.lanreza.eletube", play.getDataString());
    }

    /**
     * Builds a check-in answer with status 1 whose data carries the offered version, the force
     * flag, gp_switch, a fixed market URL and a fixed APK URL that the manual case later looks up
     * as a task.
     */
    static String signin(String appver, boolean force, String gpSwitch) throws Exception {
        JSONObject data = new JSONObject().put("appver", appver).put("isforce", force).put("content", "c")
                .put("gp_switch", gpSwitch).put("gp_url", "market://details?id=x").put("url", "http://127.0.0.1:1/a.apk");
        return new JSONObject().put("status", 1).put("data", data).toString();
    }

    @Test
    public void updateDecisionRules() throws Exception {
        // With setupDone true, launchHome skips check-in, so the test feeds answers straight into
        // UpdateManager.handleUpdateResponse.
        CheckinManager.setupDone = true;
        MainActivity main = ShareTest.launchHome();
        // Baseline of update dialogs shown so far; each case adds zero or one to it.
        int shown = ShareTest.shownCount(R.id.tv_update_version);
        UpdateManager auto = new UpdateManager(main);
        auto.handleUpdateResponse(signin("1.0", false, "0"));
        assertEquals("same version", shown, ShareTest.shownCount(R.id.tv_update_version));
        // A prompt stamped one hour ago is within the week, so the automatic 1.1 offer is held
        // back.
        AppConfig.putInt("@put", (int) (System.currentTimeMillis() / 1000) - 3600);
        auto.handleUpdateResponse(signin("1.1", false, "0"));
        assertEquals("within the week", shown, ShareTest.shownCount(R.id.tv_update_version));
        // With the stamp back at 0 the offer shows once, is not forced, and stores a new positive
        // stamp.
        AppConfig.putInt("@put", 0);
        auto.handleUpdateResponse(signin("1.1", false, "0"));
        assertEquals(shown + 1, ShareTest.shownCount(R.id.tv_update_version));
        assertFalse(main.getString(R.string.exit).equals(text(ShareTest.dialogWith(R.id.tv_update_version), R.id.btnCancel)));
        assertTrue(AppConfig.getInt("@put") > 0);

        // Forced: stored as appminver, which keeps later non-forced answers forced while appver is below it.
        new UpdateManager(main).handleUpdateResponse(signin("1.2", true, "0"));
        assertEquals("1.2", AppConfig.getSetting("appminver"));
        UpdateManager later = new UpdateManager(main);
        later.handleUpdateResponse(signin("1.3", false, "0"));
        // Version 1.3 arrives unforced, but the app is still below appminver 1.2, so the manager
        // treats it as forced and shows Exit.
        assertTrue(later.force);
        assertEquals(main.getString(R.string.exit), text(ShareTest.dialogWith(R.id.tv_update_version), R.id.btnCancel));

        // gp_switch "1" without the Play Store installed: a download task, not the Play page.
        UpdateManager manual = new UpdateManager(main);
        manual.manual = true;
        manual.handleUpdateResponse(signin("1.4", false, "1"));
        ShareTest.dialogWith(R.id.tv_update_version).findViewById(R.id.btnOK).performClick();
        assertNotNull(OfflineShareTest.task("http://127.0.0.1:1/a.apk"));

        // Versions compare part by part as numbers: 1.10 is above 1.9, offered and kept forced.
        String appver = AppConfig.getSetting("appver");
        AppConfig.putSetting("appver", "1.9");
        try {
            UpdateManager newer = new UpdateManager(main);
            newer.manual = true;
            // Parts compare as numbers: 1.10 splits to 1 and 10, 1.9 to 1 and 9, and 10 > 9, so
            // 1.10 is newer; compared as text it would sort below 1.9.
            newer.handleUpdateResponse(signin("1.10", true, "0"));
            assertEquals("Version:1.10", text(ShareTest.dialogWith(R.id.tv_update_version), R.id.tv_update_version));
            UpdateManager kept = new UpdateManager(main);
            // appminver is now 1.10 and the app is at 1.9, so the unforced 1.11 answer is kept
            // forced.
            kept.handleUpdateResponse(signin("1.11", false, "0"));
            assertTrue(kept.force);
        } finally {
            AppConfig.putSetting("appver", appver);
        }
    }

    @Test
    public void checkinRefreshesTheDecrypterLibrary() {
        // With no stored time, the library counts as never fetched.
        AppConfig.putSetting("decrypt_so_time", null);
        // Reports 1<<20 blocks, all free, on the data directory so any free-space check passes.
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        File lib = new File(DecrypterLibUpdater.getSoPath());
        // Deleting the library first means that its presence later proves a fresh download.
        lib.delete();
        // A server without the library: its error reply is not taken for it.
        String soUrl = AppConfig.getSetting("url_downloadso");
        AppConfig.putSetting("url_downloadso", server.baseUrl() + "/noso");
        ShareTest.launchHome();
        // Waits for the SimpleDownload log to report the failed fetch from the /noso path.
        AppRunner.waitFor("failure", () -> ShadowLog.getLogsForTag("SimpleDownload").stream().anyMatch(l -> l.msg.startsWith("download error:")));
        // The error reply was not saved as the library and no time was stored, so the next
        // check-in tries again.
        assertFalse(lib.exists());
        assertNull(AppConfig.getSetting("decrypt_so_time"));
        AppConfig.putSetting("url_downloadso", soUrl);
        CheckinManager.setupDone = false;

        ShareTest.launchHome();
        // Waits until the time the server reports for the library is stored, which marks a
        // finished refresh.
        AppRunner.waitFor("library refreshed", () -> "1765900000000".equals(AppConfig.getSetting("decrypt_so_time")));
        assertTrue(lib.length() > 0);
        assertEquals("success reported once", 1, ShadowLog.getLogsForTag("SimpleDownload").stream()
                .filter(l -> l.msg.startsWith("download success:")).count());
        // The download path carries the Apollo type as a segment before libdecrypter.so.
        String type = "/" + com.UCMobile.Apollo.Apollo.getApolloType() + "/libdecrypter.so?";
        assertEquals(1, server.mediaRequests().stream().filter(r -> r.startsWith("GET /downloadso" + type)).count());
        // Not again for the same time.
        CheckinManager.setupDone = false;
        ShareTest.launchHome();
        AppRunner.waitFor("check-in", () -> server.calls("signin").size() >= 3);
        AppRunner.idle(java.time.Duration.ofMillis(300));
        assertEquals(1, server.mediaRequests().stream().filter(r -> r.contains("libdecrypter.so")).count());
    }
}
