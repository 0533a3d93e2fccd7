/*
 * Touch handler on DefaultController's bottom view. A press hides the controls when they are
 * visible, and otherwise shows them for five seconds. Presses made during an animation are
 * ignored.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.MotionEvent;
import android.view.View;

final class ControllerTouchListener implements View.OnTouchListener {

    final DefaultController controller;

    ControllerTouchListener(DefaultController controller) {
        this.controller = controller;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !controller.animating) {
            if (controller.controlLayout.getVisibility() == View.VISIBLE)
                controller.updateProgress();
            else
                controller.setMode(5000);
        }
        // Returning true consumes every event, so the whole gesture keeps coming here, but only
        // ACTION_DOWN acts.
        return true;
    }

}
