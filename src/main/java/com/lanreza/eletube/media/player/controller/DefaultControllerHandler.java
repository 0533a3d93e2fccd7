/*
 * Runs DefaultController's timed UI work on the thread that created the handler. It holds the
 * controller through a WeakReference so queued messages do not keep it reachable, and once the
 * controller is collected every message is dropped. Message 2 and message 5 each re-send
 * themselves to form once-a-second loops, and they stop when their conditions fail.
 */
package com.lanreza.eletube.media.player.controller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

final class DefaultControllerHandler extends Handler {

    private WeakReference ownerRef;

    public DefaultControllerHandler(DefaultController controller) {
        ownerRef = new WeakReference(controller);
    }

    public final void handleMessage(Message message) {
        DefaultController controller = (DefaultController) ownerRef.get();
        if (controller == null)
            return;
        switch (message.what) {
            case 1:
                controller.updateProgress();
                return;
            case 2:
                int pos = controller.refreshProgress();
                try {
                    controller.setControlsVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                // The loop continues only while the controls are shown, the user is not seeking,
                // and the player is playing. The next tick lands on the next whole second of the
                // value refreshProgress returned: 2300 gives a 700 ms delay. Loading is hidden
                // only when the loop continues.
                if (!controller.seeking && controller.controlsShown && controller.player != null && controller.player.isPlaying()) {
                    sendMessageDelayed(obtainMessage(2), 1000 - pos % 1000);
                    controller.loadingLayout.setVisibility(View.GONE);
                }
                // Re-enabling on every tick undoes setControlsEnabled(false) from onStart or a
                // scale click.
                controller.setControlsEnabled(true);
                return;
            case 3:
                Log.i(DefaultController.TAG, "showLoading");
                controller.loadingLayout.setVisibility(View.VISIBLE);
                return;
            case 4:
                controller.loadingLayout.setVisibility(View.GONE);
                return;
            case 5:
                // The bottom bar is made visible on each tick and is hidden again by
                // cancelProgressUpdate when the controls show.
                if (controller.bottomProgress != null)
                    controller.bottomProgress.setVisibility(View.VISIBLE);
                int currentTime = 0;
                if (controller.player != null) {
                    currentTime = controller.player.getCurrentTime();
                    int dur = controller.player.getTotalTime();
                    if (controller.bottomProgress != null) {
                        if (dur > 0) {
                            // Uses the same long arithmetic as refreshProgress to avoid int
                            // overflow on long videos.
                            long seekPos = 1000L * (long) currentTime / (long) dur;
                            controller.bottomProgress.setProgress((int) seekPos);
                        }
                        int percent = controller.player.getBufferedTime();
                        controller.bottomProgress.setSecondaryProgress(percent * 10);
                    }
                }
                // The loop continues only while the controls are hidden and playing, and each tick
                // lands on the next whole second. For example, 4600 ms gives a 400 ms delay.
                if (!controller.controlsShown && controller.player != null && controller.player.isPlaying())
                    sendMessageDelayed(obtainMessage(5), 1000 - currentTime % 1000);
                return;
        }
    }


}
