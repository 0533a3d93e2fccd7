/*
 * A full-screen activity that hosts video playback and hands almost all of its work to a
 * VideoController. Three static starters build an Intent with a "videoType" code (0, 1 or 3), a
 * VideoTask under "videoEntity" and, for type 3, a URL. Each starter launches the activity with
 * request code 1. The controller is built in onCreate. Lifecycle callbacks, back presses, key ups,
 * broadcasts, call-state changes and configuration changes then reach it through forwarders, and
 * each forwarder skips the call while the controller is still null.
 */
package com.lanreza.eletube.media.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.controller.VideoController;
import com.lanreza.eletube.model.VideoItem;

public class NewPlayerActivity extends BasePlayerActivity {

    private static final String TAG = NewPlayerActivity.class.getSimpleName();

    private VideoController controller;

    /**
     * Type 0 sends only the task, and the caller gets the result back under request code 1.
     */
    public static void startPlayer(Activity activity, VideoTask target) {
        Intent intent = new Intent(activity, NewPlayerActivity.class);
        intent.putExtra("videoType", 0);
        intent.putExtra("videoEntity", (Parcelable) target);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Type 3 adds a URL to play for the task, and "m3u8" is always false from this starter.
     */
    public static void startPlayerWithUrl(Activity activity, VideoTask target, String url) {
        Intent intent = new Intent(activity, NewPlayerActivity.class);
        intent.putExtra("videoType", 3);
        intent.putExtra("videoEntity", (Parcelable) target);
        intent.putExtra("videoUrl", url);
        intent.putExtra("m3u8", false);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Wraps a bare VideoItem in a new VideoTask, so the player reads the same "videoEntity" extra
     * as it does for the other starters.
     */
    public static void startPlayerWithItem(Activity activity, VideoItem videoItem) {
        VideoTask task = new VideoTask();
        task.video = videoItem;
        Intent intent = new Intent(activity, NewPlayerActivity.class);
        intent.putExtra("videoType", 1);
        intent.putExtra("videoEntity", (Parcelable) task);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * PlayerReceiver calls this, and the intent is dropped if onCreate has not built the
     * controller yet.
     */
    @Override
    protected final void onBroadcastReceive(Intent intent) {
        Log.i(TAG, "onBroadcastReceive->");
        if(controller != null) {
            controller.onBroadcastReceive(intent);
        }
    }

    /**
     * The new configuration is not passed on, because the controller is only told that the display
     * changed.
     */
    @Override
    protected final void handleConfigurationChanged(Configuration config) {
        if(controller != null) {
            controller.onConfigurationChanged();
        }
    }

    /**
     * PhoneCallListener calls this with the raw call-state value, which goes unchanged to the
     * controller.
     */
    @Override
    protected final void onPhoneStateChanged(int state) {
        Log.i(TAG, "onPhoneStateChanged->");
        if(controller != null) {
            controller.onPhoneStateChanged(state);
        }
    }

    /**
     * Does not call super, so the activity is not finished here, and closing is left to the
     * controller.
     */
    @Override
    public void onBackPressed() {
        if(controller != null) {
            controller.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // requestFeature fails once content has been added, so these window calls must come before
        // anything sets a content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // API 19 and above overlay the action bar and lay out into the overscan area. Older
        // versions add fullscreen and in-screen layout flags instead.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        // Until this line every forwarder sees a null controller. The saved bundle is passed on so
        // state kept by onSaveInstanceState can be restored.
        controller = new VideoController(this);
        controller.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        if(controller != null) {
            controller.onDestroy();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false whatever the base class or the controller reports, so the key is always
        // treated as not consumed.
        super.onKeyUp(keyCode, event);
        if(controller != null) {
            controller.onKeyUp();
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called and the controller is not told, so getIntent still returns the
        // launch intent.
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause->");
        if(controller != null) {
            controller.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart->");
        if(controller != null) {
            controller.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Only logs, because restored state already reached the controller through onCreate.
        super.onRestoreInstanceState(state);
        Log.i(TAG, "onRestoreInstanceState->");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume->");
        if(controller != null) {
            controller.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The base class saves first, then the controller adds its own entries to the same bundle.
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState->");
        if(controller != null) {
            controller.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart->");
        // VideoController.onStart is static and only logs, so the null check just skips that log
        // before onCreate.
        if(controller != null) {
            VideoController.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop->");
        if(controller != null) {
            controller.onStop();
        }
    }
}
