/*
 * Returns the app's data directory as a path ending in one slash. When ApplicationInfo has no
 * dataDir, it falls back to /data/data/<package>/.
 */
package com.lanreza.eletube.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class AppPaths {

    public static String getDataDir(final Context context) {
        String dataDir = "";
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo.dataDir != null) {
            dataDir = applicationInfo.dataDir;
            if (dataDir == null) {
                dataDir = "/";
            } else {
                dataDir = dataDir.trim();
                dataDir += "/";
            }
            // Drop a doubled trailing slash
            if (dataDir.length() > 2 && dataDir.charAt(dataDir.length() - 2) == '/') {
                dataDir = dataDir.substring(0, dataDir.length() - 1);
            }
        } else {
            dataDir = "/data/data/" + applicationInfo.packageName + "/";
        }
        return dataDir;
    }
}
