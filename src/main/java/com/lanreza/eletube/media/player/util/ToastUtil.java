/*
 * Static wrappers that show a short or long toast from text, or a short one from a string
 * resource. Each does nothing when the context is null.
 */
package com.lanreza.eletube.media.player.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts for the player screens.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToastResId(Context context, int resId) {
        if (context != null) {
            // resId is a string resource id, which Toast.makeText resolves itself.
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
