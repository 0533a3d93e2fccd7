/*
 * Shortens counts for display. Values from one million up become millions with one decimal and M,
 * thousands become whole truncated K values, and smaller values pass through unchanged.
 */
package com.lanreza.eletube.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public final class NumberFormatter {
    public static String formatCount(int value) {
        String result = String.valueOf(value);
        try {
            if (value >= 1000000) {
                // With this pattern, 2,340,000 becomes 2.34 and formats as "2.3M".
                DecimalFormat df = new DecimalFormat(".#");
                result = df.format(((double) value) / 1000000.0d) + "M";
            } else if (value >= 1000) {
                // Integer division truncates, so 1999 gives "1K".
                result = (value / 1000) + "K";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatCount(String value) {
        String result;
        // Both null and empty input give "0".
        if (TextUtils.isEmpty(value)) {
            result = "0";
        } else {
            result = value;
            try {
                // A non-numeric string makes Long.valueOf throw, and the input is returned
                // unchanged. Parsing as long accepts counts beyond the int range.
                long longValue = Long.valueOf(value).longValue();
                if (longValue >= 1000000) {
                    DecimalFormat df = new DecimalFormat(".#");
                    result = df.format(((double) longValue) / 1000000.0d) + "M";
                } else if (longValue >= 1000) {
                    result = (longValue / 1000) + "K";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String formatShortCount(int value) {
        String result;
        try {
            result = String.valueOf(value);
            // Only values from 10000 up are abbreviated, with a lowercase k: 9999 stays "9999",
            // and 12345 gives "12k".
            if (value >= 10000) {
                result = (value / 1000) + "k";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }
}
