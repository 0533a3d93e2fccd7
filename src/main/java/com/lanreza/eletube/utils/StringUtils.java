package com.lanreza.eletube.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.text.DecimalFormat;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String, number and small file helpers shared by the whole app.
 */
public final class StringUtils {

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int toInt(String s, int def) {
        return parseInt(s, def);
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * s itself when it has text, else the default as text.
     */
    public static String getStringOrDefault(String s, int def) {
        return (s == null || s.length() == 0) ? String.valueOf(def) : s;
    }

    /**
     * Keeps only letters and digits, e.g. a format " MP4." gives "MP4" for use as a file extension.
     */
    public static String normalize(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c))
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Replaces characters that file systems reject (\ / : * ? " < > | and control characters)
     * with '_'.
     */
    public static String toFileName(String name) {
        if (name == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0)
                sb.append('_');
            else
                sb.append(c);
        }
        return sb.toString().trim();
    }

    /**
     * Human-readable size: 1023 gives "1023B", 1536 gives "1.5KB", 998 * 1024 * 1024 gives "998MB".
     */
    public static String formatSize(long size) {
        if (size < 1024)
            return size + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.#").format(value) + units[unit];
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static String formatSpeed(double bytesPerSec) {
        return formatSize((long) bytesPerSec) + "/s";
    }

    /**
     * A duration in whole seconds ("125") gives "2:05", one of an hour or more "1:02:05". Text that
     * is not a number of seconds (e.g. already "2:05") is returned as it is; null gives "".
     */
    public static String formatDuration(String duration) {
        if (duration == null)
            return "";
        long seconds = parseLong(duration, -1);
        if (seconds < 0)
            return duration;
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        if (h > 0)
            return String.format("%d:%02d:%02d", h, m, s);
        return String.format("%d:%02d", m, s);
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits; "" if MD5 is unavailable.
     */
    public static String digest(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Whole file as UTF-8 text with its line breaks kept; null on error.
     */
    public static String readText(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0)
                sb.append(buf, 0, n);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes text as UTF-8, replacing the file; false on error.
     */
    public static boolean writeToFile(File file, String text) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(text);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Value of one entry of an HLS attribute list, quotes removed: for
     * {@code #EXT-X-KEY:METHOD=AES-128,URI="k.key",IV=0x1A} the name "URI" gives "k.key" and "IV"
     * gives "0x1A". null when the line has no such entry.
     */
    public static String getAttribute(String line, String name) {
        if (line == null || name == null)
            return null;
        int colon = line.indexOf(':');
        String list = colon >= 0 ? line.substring(colon + 1) : line;
        int i = 0;
        while (i < list.length()) {
            int eq = list.indexOf('=', i);
            if (eq < 0)
                return null;
            String key = list.substring(i, eq).trim();
            int end;
            String value;
            if (eq + 1 < list.length() && list.charAt(eq + 1) == '"') {
                int close = list.indexOf('"', eq + 2);
                if (close < 0)
                    close = list.length();
                value = list.substring(eq + 2, close);
                end = list.indexOf(',', close);
            } else {
                end = list.indexOf(',', eq + 1);
                value = list.substring(eq + 1, end < 0 ? list.length() : end).trim();
            }
            if (key.equals(name))
                return value;
            if (end < 0)
                return null;
            i = end + 1;
        }
        return null;
    }

    /**
     * Decrypts the AES-128-CBC file src (PKCS#7 padding, as HLS segments use) into dst.
     */
    public static void decryptAesCbc(String src, String dst, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        InputStream in = new CipherInputStream(new BufferedInputStream(new FileInputStream(src)), cipher);
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists())
            return false;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children)
                deleteDir(child);
        }
        return dir.delete();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
