/*
 * Keeps one active PlayerController and replaces it with a new instance when a different type is
 * requested, taking the old controller's view out of the container and putting the new one's view
 * in. Asking again for the current type returns the same controller and leaves the container
 * alone.
 */
package com.lanreza.eletube.media.player.controller;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ControllerSwitcher {

    private static final String TAG = ControllerSwitcher.class.getSimpleName();
    private Context context;
    private int currentType = -1;
    private PlayerController currentController = null;

    public ControllerSwitcher(Context context) {

        this.context = context;
    }

    public final PlayerController switchController(int type, ViewGroup container) {

        Log.i(TAG, "switchControllerView");
        // A new controller is built when the type changes or none exists yet, so the first call
        // always builds one, even for type -1.
        if (currentType != type || currentController == null) {
            currentType = type;
            // With a null container the views are neither removed nor added, but the controller is
            // still replaced.
            if (currentController != null && container != null) {
                View view = currentController.getView();
                if (view != null) {
                    container.removeView(view);
                }
            }

            // Types 0, 1 and 3 create a controller. For any other type, currentController keeps
            // the previous instance, whose view was just removed and is added back below, while
            // currentType records the new type.
            switch (type) {
                case 0:
                    currentController = new DefaultController(context);
                    break;
                case 1:
                    currentController = new FullscreenController(context);
                    break;
                case 3:
                    currentController = new VideoPlayerControl(context);
                    break;
                default:
                    break;
            }
            if (currentController != null && container != null) {
                View view = currentController.getView();
                if (view != null) {
                    container.addView(view);
                }
            }
            return currentController;
        }
        return currentController;
    }
}
