/*
 * Static helpers used across the app for dp-to-pixel conversion, file copying, content-Uri
 * resolution, popup placement and date formatting. Others read assets, check network and package
 * state, and look up file names, accounts and a channel name taken from the APK's META-INF
 * entries. Each method works alone with no shared state, and most catch their own exceptions and
 * return a fallback such as null, false, -1 or an empty string.
 */
package com.lanreza.eletube.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utilities class for all application utilities
 */
public final class AppUtils {

    private static final String[] hosts = { "http", "www", "com", ".mobi", ".net", ".in" };

    public static int dpToPx(final float dps, final Context context) {
        // Use the DisplayMetrics to find out the correct scaling factor
        final float scale = context.getResources().getDisplayMetrics().density;
        // Calculate the value in pixels (rounded to the nearest integer)
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Copies source to dest in 1KB chunks, replacing any existing content of dest. Returns 0 on
     * success, or -1 if opening, reading or writing fails.
     */
    public static int copyFile(final String source, final String dest) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // A second close does nothing; after a failure it frees what was opened.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (os != null) os.close();
            } catch (IOException e) {
            }
        }
    }

    private static final String[] dataProjection = { MediaStore.Images.ImageColumns.DATA };

    /**
     * Returns the file Uri from a content Uri.
     *
     * @param context The Application Context
     * @param contentUri The content Uri must be from a DATA column in a Cursor
     * @return File Uri or null if it is not a valid one
     */
    public static Uri getFileUriFromContentUri(final Context context, final Uri contentUri) {
        Uri filePath = null;
        Cursor cursor = null;
        try {
            // A null context or Uri, a null cursor, or an empty cursor (getString then throws and
            // is caught) all give null.
            if (context == null || contentUri == null) return null;
            cursor = context.getContentResolver().query(contentUri, dataProjection, null, null, null);
            if (cursor == null) return null;
            cursor.moveToFirst();
            final int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            // The DATA column holds a filesystem path, which is wrapped here as a file Uri.
            filePath = Uri.fromFile(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return filePath;
    }

    public static PopupWindow showPopupWindow(final View anchorView, final View contentView, final int width, final int height) {
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The background drawable is set along with setOutsideTouchable so that touches outside
        // the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centers the popup under the anchor: a 300px anchor and a 200px popup give x = 150 - 100
        // = 50.
        final int x = anchorView.getWidth() / 2 - popupWindow.getWidth() / 2;
        popupWindow.showAsDropDown(anchorView, x, 0);
        return popupWindow;
    }

    public static String formatDate(final long date) {
        String result = "";
        try {
            // Formats milliseconds since the epoch in the default time zone, so 0 gives 1970-01-01
            // in a UTC zone.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            result = formatter.format(new Date(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the asset line by line and returns its text with every line ending turned into "\r\n",
     * including one after the last line. Returns null if the asset cannot be opened or read.
     */
    public static String readAssetFile(final Context context, final String fileName) {
        try {
            final InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            final BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null) {
                result += line;
                result += "\r\n"; // Always add the line separator
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network at all counts as unavailable.
        return (activeNetworkInfo == null) ? false : activeNetworkInfo.isAvailable();
    }

    /**
     * Check if a file is an Audio
     *
     * @param path The file path of audio file
     * @return Boolean indicates if it is an audio file or not
     */
    public static boolean isAudioFile(final String path) {
        try {
            if (path == null || path.equals("")) return false;
            // The extension check ignores case, so "SONG.MP3" matches; only .mp3, .aac and .m4a
            // count.
            return path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".aac") || path.toLowerCase().endsWith(".m4a");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getFileName(final String path) {
        String file = null;
        if (TextUtils.isEmpty(path)) {
            file = null;
        } else if (path.startsWith("file://") && path.length() > 7) {
            file = Uri.decode(path.substring(7));
        } else {
            file = Uri.decode(path);
        }
        if (file != null) return new File(file).getName();
        return null;
    }

    public static boolean isGooglePlayInstalled(final Context context) {
        // Checks for the Play Store package by name.
        return hasPackage(context, "com.android.vending");
    }

    public static boolean isPackageInstalled(final Context context, final String name) {
        if (name == null || "".equals(name)) return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data;
            // any lookup failure, such as an unknown name, returns false.
            context.getPackageManager().getApplicationInfo(name, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {}
        return false;
    }

    public static String getGoogleAccountName(final Context context) {
        String name = null;
        try {
            final AccountManager manager = AccountManager.get(context);
            final Account[] accounts = manager.getAccountsByType("com.google");
            // Only the first Google account is used; no account, or any exception from the lookup,
            // gives null.
            final Account account = accounts.length > 0 ? accounts[0] : null;
            name = account != null ? account.name : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    private static boolean hasPackage(final Context context, final String packageName) {
        if (packageName == null || "".equals(packageName)) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * This function is used to get the app channel when build from apk file
     *
     * @param context Application Context
     * @param prefix The prefix of the filename that store the app channel
     * @return The app channel or an empty string if not found
     */
    public static String getApkChannel(final Context context, final String prefix) {
        String channel = "";
        ZipFile zipFile = null;
        try {
            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            zipFile = new ZipFile(applicationInfo.sourceDir);
            final Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = (ZipEntry) entries.nextElement();
                final String entryName = entry.getName();
                // The first entry whose name starts with "META-INF/" plus the prefix wins, and
                // later matches are ignored.
                if (entryName.startsWith("META-INF/" + prefix)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The app channel is the part of the file name after the first underscore
        try {
            // With prefix "channel" and entry "META-INF/channel_store_a", the first token is
            // "META-INF/channel", so the result is "store_a". An entry with no underscore, or no
            // match at all, gives "". An underscore inside the prefix itself also splits here.
            final String[] tokens = channel.split("_");
            if (tokens != null && tokens.length >= 2) {
                return channel.substring(tokens[0].length() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
