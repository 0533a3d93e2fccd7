/*
 * Formats the current local time as 24-hour hours and minutes with one shared SimpleDateFormat,
 * and tests strings for null or zero length.
 */
package com.lanreza.eletube.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimeUtils {
    public static final SimpleDateFormat TIME_FORMAT;

    static {
        TIME_FORMAT = new SimpleDateFormat("HH:mm");
    }

    public static String getCurrentTime() {
        return TIME_FORMAT.format(Calendar.getInstance().getTime());
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
