/*
 * Exercises MainActivity through AppRunner.launchHome after startHost has started the local server
 * and the download service binder. The helper started drains every start recorded since its last
 * call and returns the last one for the wanted class, so each call also clears the history and the
 * order of calls matters. settle stands in for drawing frames by stepping the drawer's scroll by
 * hand. The tests cover the header buttons, the drawer and the back key, the download badge and
 * exit dialog, routing of the fource extra, and the player's result.
 */
package com.lanreza.eletube;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanreza.eletube.download.DownloadActivity;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.NewPlayerActivity;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.search.SearchActivity;
import com.lanreza.eletube.server.ApiServer;
import com.lanreza.eletube.widgets.CustomDrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's own jobs: header entries, badge, drawer, exit dialog, intent routing, player result. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The last start of the given activity among those the screen started since the last call, or null. */
    private static Intent started(Activity activity, Class<?> cls) {
        // The loop empties the shadow's queue of started intents, keeping only the last match, so
        // a second call returns null unless something new was started.
        Intent found = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Plays the drawer's slide: the host draws no frames, so the scroll steps run here as drawing would run them. */
    private static void settle(CustomDrawerLayout drawer) {
        // Thirty scroll steps with 30 ms of looper time each give about 900 ms for the slide to
        // finish.
        for (int i = 0; i < 30; i++) {
            drawer.computeScroll();
            AppRunner.idle(Duration.ofMillis(30));
        }
    }

    private static void back(Activity activity) {
        // The back key is fed straight to onKeyDown as a key-down event.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void headerOpensSearchAndTheDownloadList() {
        MainActivity main = AppRunner.launchHome();
        // No start names the base Activity class, so this call only clears the starts made during
        // launch.
        started(main, Activity.class);
        main.findViewById(R.id.laySearch).performClick();
        assertNotNull(started(main, SearchActivity.class));
        main.findViewById(R.id.lay_download).performClick();
        // The download entry opens DownloadActivity on index 0.
        assertEquals(0, started(main, DownloadActivity.class).getIntExtra("index", -1));
    }

    @Test
    public void menuButtonOpensTheDrawerAndBackClosesIt() {
        MainActivity main = AppRunner.launchHome();
        CustomDrawerLayout drawer = (CustomDrawerLayout) main.findViewById(R.id.dlyt_home);
        main.findViewById(R.id.btnMenu).performClick();
        settle(drawer);
        assertTrue(drawer.isMenuOpened());
        assertNotNull("the menu is in the drawer", main.findViewById(R.id.flyt_menu));
        assertTrue(((android.view.ViewGroup) main.findViewById(R.id.flyt_menu)).getChildCount() > 0);
        // Resetting toasts lets the null checks below see only toasts raised by the back press and
        // the volume key.
        ShadowToast.reset();
        back(main);
        settle(drawer);
        assertFalse(drawer.isMenuOpened());
        assertFalse(main.isFinishing());
        assertNull("back only closed the drawer", ShadowToast.getLatestToast());
        // Keys other than back return false from onKeyDown.
        assertFalse("other keys are not taken",
                main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertNull(ShadowToast.getLatestToast());

        // A second finger the drawer never saw go down: the event it cannot read is dropped.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The second pointer has id 5 and sits 50 px to the right. The drawer only saw pointer 0
        // go down, so the move cannot be read and is refused, leaving the menu closed.
        ids[1].id = 5;
        at[0].x = at[0].y = at[1].y = 100;
        at[1].x = 150;
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertFalse(drawer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0)));
        assertFalse(drawer.isMenuOpened());
    }

    @Test
    public void badgeCountsTasksAndExitDialogKeepsOrPausesDownloads() {
        // Media is served at 2000 bytes per second so the download is still active when the exit
        // dialog appears.
        server.setMediaBytesPerSecond(2000);
        MainActivity main = AppRunner.launchHome();
        VideoItem item = new VideoItem();
        item.put("#title", "Badge download");
        item.put("@format", "mp4");
        item.put("@url", server.baseUrl() + "/media/VidCook0002.mp4");
        item.makeFileName();
        VideoTask task = DownloadClient.getInstance().addTask(item);
        AppRunner.waitFor("active task", () -> DownloadClient.getInstance().hasActiveTasks());
        TextView badge = (TextView) main.findViewById(R.id.tv_download_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the number of active tasks held by DownloadClient.
        assertEquals(String.valueOf(DownloadClient.getInstance().activeTasks.size()), badge.getText().toString());

        // The box checked: OK leaves and the download goes on.
        back(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox keep = (CheckBox) dialog.findViewById(R.id.chkBackground);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlyt_bgdownload).getVisibility());
        // The box is unchecked and then checked, so it ends checked through a change.
        keep.setChecked(false);
        keep.setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(main.isFinishing());
        assertFalse(dialog.isShowing());
        // OK with the box checked stores keep_download as true and leaves the task pending or
        // downloading.
        assertTrue(AppConfig.getBoolean("keep_download"));
        assertTrue(task.status == TaskStatus.PENDING || task.status == TaskStatus.DOWNLOADING);

        // Next time the box shows the stored choice; unchecked, OK pauses every active download.
        MainActivity again = AppRunner.launchHome();
        back(again);
        Dialog second = ShadowDialog.getLatestDialog();
        keep = (CheckBox) second.findViewById(R.id.chkBackground);
        assertTrue(keep.isChecked());
        keep.setChecked(false);
        second.findViewById(R.id.btnOK).performClick();
        assertTrue(again.isFinishing());
        AppRunner.waitFor("downloads paused", () -> !DownloadClient.getInstance().hasActiveTasks());
        assertEquals(TaskStatus.PAUSE, task.status);
    }

    @Test
    public void fourceExtrasOpenTheDownloadPages() {
        // Video.Done opens DownloadActivity on index 1 even though naction holds text that is not
        // valid JSON. The fource extra is then set to "".
        Intent done = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        done.putExtra("fource", "Video.Done");
        done.putExtra("naction", "{not json");
        MainActivity main = (MainActivity) AppRunner.start(done);
        assertEquals(1, started(main, DownloadActivity.class).getIntExtra("index", -1));
        assertEquals("", main.getIntent().getStringExtra("fource"));

        Intent tasks = new Intent(main, MainActivity.class);
        tasks.putExtra("fource", "Video.Tasks");
        // Video.Tasks opens index 0. Passing the same intent again starts nothing, and an unknown
        // value starts nothing either.
        main.onNewIntent(tasks);
        assertEquals(0, started(main, DownloadActivity.class).getIntExtra("index", -1));
        main.onNewIntent(tasks);
        assertNull("handled once", started(main, DownloadActivity.class));
        Intent other = new Intent(main, MainActivity.class);
        other.putExtra("fource", "Video.Other");
        main.onNewIntent(other);
        assertNull(started(main, DownloadActivity.class));
    }

    @Test
    public void playerErrorResultPromptsThePlugin() {
        MainActivity main = AppRunner.launchHome();
        VideoItem item = new VideoItem();
        item.put("#title", "Played");
        // started returns the player intent, which is needed to deliver results as coming from
        // that launch.
        NewPlayerActivity.startPlayerWithItem(main, item);
        Intent player = started(main, NewPlayerActivity.class);
        Dialog before = ShadowDialog.getLatestDialog();
        // A result without a type leaves the latest dialog unchanged. With type -1, a dialog opens
        // whose message starts with "Play error".
        shadowOf(main).receiveResult(player, Activity.RESULT_OK, new Intent());
        assertSame("no type: no prompt", before, ShadowDialog.getLatestDialog());
        shadowOf(main).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("type", -1));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(R.id.tvMsg)).getText().toString().startsWith("Play error"));
    }
}
