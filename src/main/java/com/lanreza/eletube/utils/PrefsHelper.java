package com.lanreza.eletube.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanreza.eletube.common.BaseApplication;

/**
 * Every accessor uses the single "p_vid_mate" preferences file.
 */
public final class PrefsHelper {
    private static int preferencesMode;

    static {
        preferencesMode = Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
    }

    /**
     * commit() writes synchronously and its result is returned; any exception also gives false.
     */
    public static boolean putString(String sb, String string) {
        try {
            SharedPreferences.Editor editor = BaseApplication.getInstance().getSharedPreferences("p_vid_mate", preferencesMode).edit();
            editor.putString(sb, string);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getString(String string) {
        return getString(string, null);
    }

    /**
     * On failure returns the default s, exactly as for a missing key.
     */
    public static String getString(String name, String s) {
        try {
            return BaseApplication.getInstance().getSharedPreferences("p_vid_mate", preferencesMode).getString(name, s);
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }

    public static boolean putLong(String ss, long value) {
        try {
            SharedPreferences.Editor editor = BaseApplication.getInstance().getSharedPreferences("p_vid_mate", preferencesMode).edit();
            editor.putLong(ss, value);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 for a missing key and on any failure, including a key stored with another type, so
     * these cases cannot be told apart.
     */
    public static long getLong(String sb) {
        long v = 0;
        try {
            v = BaseApplication.getInstance().getSharedPreferences("p_vid_mate", preferencesMode).getLong(sb, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
