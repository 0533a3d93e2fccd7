/*
 * Reads and writes string and long values in the "p_vid_mate" SharedPreferences file, obtained
 * through BaseApplication.getInstance(). Writes use commit(), so they complete synchronously and
 * report success. Any exception is printed and becomes false or the default value.
 */
package com.lanreza.eletube.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanreza.eletube.common.BaseApplication;

public final class PrefsHelper {
    private static int preferencesMode;

    static {
        // Every method opens the file with this mode: MODE_MULTI_PROCESS above Froyo, MODE_PRIVATE
        // otherwise.
        preferencesMode = Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
    }

    public static boolean putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = BaseApplication.getInstance().getSharedPreferences("p_vid_mate", preferencesMode).edit();
            editor.putString(key, value);
            // commit() blocks until the write finishes and returns false if it failed.
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getString(String key) {
        // A missing key yields null.
        return getString(key, null);
    }

    /**
     * On failure returns defaultValue, exactly as for a missing key.
     */
    public static String getString(String key, String defaultValue) {
        try {
            return BaseApplication.getInstance().getSharedPreferences("p_vid_mate", preferencesMode).getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static boolean putLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = BaseApplication.getInstance().getSharedPreferences("p_vid_mate", preferencesMode).edit();
            editor.putLong(key, value);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static long getLong(String key) {
        // Zero is returned for a missing key, for a failure such as a non-long value under the
        // key, and for a stored 0, so callers cannot tell these apart.
        long v = 0;
        try {
            v = BaseApplication.getInstance().getSharedPreferences("p_vid_mate", preferencesMode).getLong(key, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
