/*
 * Robolectric test of where downloads are stored and what happens when space runs short.
 * CardShadow makes the device report a second app files dir while card is set, and ShadowStatFs
 * fakes free space on the phone path. The test first gets the low-space alert and tries both of
 * its buttons. With a card present, it then gets the offer to move downloads to the card. Last, it
 * uses the download screen's folder dialog to switch between phone and card and checks the stored
 * path setting each time.
 */
package com.lanreza.eletube.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.AppRunner;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.DownloadActivity;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Storage: the low-space dialog before a download, the phone/card switch and the free/total text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageTest.CardShadow.class)
public class StorageTest {
    /** The host's part: a device that also has a removable card (a second app files dir) while card is set. */
    @Implements(className = "android.app.ContextImpl")
    public static class CardShadow extends ShadowContextImpl {
        /**
         * Static, so it outlives one test; tearDown resets it to null so later tests see a single
         * dir.
         */
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File[] dirs = super.getExternalFilesDirs(type);
            // Keeps the first real dir and adds the card as second; with no card the system list
            // is returned untouched.
            return card == null ? dirs : new File[] {dirs[0], card};
        }
    }

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
        // Written before any screen launches, so the app reads this setting from the start.
        AppConfig.putSetting("vitamio", "2");
    }

    @After
    public void tearDown() {
        // Cleared before the server stops so a failing test still leaves no card behind.
        CardShadow.card = null;
        server.stop();
    }

    @Test
    public void lowSpaceDialogThenCardSwitch() {
        MainActivity main = ShareTest.launchHome();
        main.findViewById(R.id.rlyt_content).performClick();
        PremiereDetailActivity detail = (PremiereDetailActivity) AppRunner.follow(main);
        AppRunner.waitFor("premiere", () -> server.calls("premiere_detail").size() > 0);
        AppRunner.idle(Duration.ofMillis(300));
        String url = server.baseUrl() + "/media/pm101_720.vid";
        // Points downloads at the phone path and registers it with 100 blocks, 10 free and 10
        // available, little enough that the download below is refused for space.
        String phone = StorageUtils.getPhoneDownloadPath();
        AppConfig.putSetting("gPathDonload", phone);
        ShadowStatFs.registerStats(phone, 100, 10, 10);

        detail.findViewById(R.id.btn_pd_download).performClick();
        // The low-space prompt is a plain AlertDialog, so it is found as the latest alert rather
        // than by a view id.
        AlertDialog noSpace = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noSpace.isShowing());
        String msg = org.robolectric.Shadows.shadowOf(noSpace).getMessage().toString();
        assertTrue(msg, msg.startsWith("No enough space(") && msg.endsWith("). Do you want to download?"));
        // The negative button is "Later": it closes the prompt and no task is added for the URL.
        noSpace.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(Duration.ofMillis(100));
        assertTrue(!noSpace.isShowing());
        assertNull("Later adds nothing", OfflineShareTest.task(url));
        detail.findViewById(R.id.btn_pd_download).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(Duration.ofMillis(100));
        // The positive button goes ahead and adds the task despite low space.
        assertNotNull("Download goes on", OfflineShareTest.task(url));

        // With a card, low space offers it instead: OK moves downloads to the card.
        CardShadow.card = ShadowEnvironment.addExternalDir("card1");
        // The same low space now offers the card dialog instead of the plain prompt.
        detail.findViewById(R.id.btn_pd_download).performClick();
        Dialog change = ShareTest.waitDialogWith(R.id.tvStorage2);
        // Sizes show with two decimals and a G suffix, such as "12.34G".
        assertTrue(CheckinUpdateTest.text(change, R.id.tvStorage1).matches("\\d+\\.\\d\\dG"));
        change.findViewById(R.id.btnOK).performClick();
        String cardPath = AppConfig.getSetting("gPathDonload");
        // OK stores a download path under the card ending in the app's data folder, then
        // "download" and a separator.
        assertTrue(cardPath, cardPath.startsWith(CardShadow.card.getPath())
                && cardPath.endsWith(File.separator + AppRunner.dataFolderName() + File.separator + "download" + File.separator));
        // The movie's download already exists from the OK tap above, so the toast says the task
        // exists.
        assertEquals("Task exists", ShadowToast.getTextOfLatestToast());

        // The download screen's folder button opens the phone/card dialog.
        detail.finish();
        main.findViewById(R.id.lay_download).performClick();
        DownloadActivity downloads = (DownloadActivity) AppRunner.follow(main);
        AppRunner.idle(Duration.ofMillis(200));
        String info = ((TextView) downloads.findViewById(R.id.tvSdcardInfo)).getText().toString();
        // The download screen shows free and total space in the same two-decimal G format, two
        // spaces apart.
        assertTrue(info, info.matches("Free:\\d+\\.\\d\\dG  Total:\\d+\\.\\d\\dG"));
        downloads.findViewById(R.id.ibtn_folder).performClick();
        Dialog select = ShareTest.waitDialogWith(R.id.externalCard);
        assertTrue(((TextView) select.findViewById(R.id.internalCardTv)).getText().toString().matches("\\(Free:\\d+\\.\\d\\dG\\)"));
        select.findViewById(R.id.internalCard).performClick();
        // Choosing the phone puts the original phone path back and confirms with a toast.
        assertEquals(phone, AppConfig.getSetting("gPathDonload"));
        assertEquals("Setting success", ShadowToast.getTextOfLatestToast());
        downloads.findViewById(R.id.ibtn_folder).performClick();
        ShareTest.waitDialogWith(R.id.externalCard).findViewById(R.id.externalCard).performClick();
        // Choosing the card restores the exact path picked by the card dialog earlier.
        assertEquals(cardPath, AppConfig.getSetting("gPathDonload"));
    }
}
