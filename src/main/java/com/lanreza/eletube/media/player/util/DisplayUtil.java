/*
 * Static helpers that read the current screen size in pixels from the context's resources and
 * switch an activity window between normal and immersive full-screen system UI.
 */
package com.lanreza.eletube.media.player.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size and system-bar helpers for the player controls.
 */
public final class DisplayUtil {

    /**
     * The private constructor keeps this holder of static methods from being created.
     */
    private DisplayUtil() {
    }

    public static int getScreenWidth(Context context) {
        // The size comes from the resources' DisplayMetrics, which follow the current
        // configuration.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * VISIBLE shows the status and navigation bars; GONE hides them in immersive mode (API 19+).
     */
    public static void toggleHideyBar(Activity activity, int visibility) {
        // Without an activity or window there is no decor view to change, so the call does
        // nothing.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Any value other than VISIBLE takes the hiding branch, not only GONE. LAYOUT_STABLE is
        // set in both branches so the content layout keeps its insets as the bars appear and
        // disappear.
        if (visibility == View.VISIBLE) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
