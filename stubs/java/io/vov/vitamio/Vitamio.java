/*
 * Stand-in for io.vov.vitamio.Vitamio, the loader of the third-party Vitamio player engine
 * (native code that can't be had). Only the members the app calls (share/VitamioHelper).
 * The plugin counts as installed when the downloaded libarm.so sits in <dataDir>/libs/, which is
 * where share/VitamioInstallTask copies it; initialize checks that file.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class Vitamio {

    private Vitamio() {
    }

    /**
     * Plugin build for this CPU: 70 for ARMv7, 71 for other ARM, 60 for x86; -1 when unknown.
     */
    public static int getVitamioType() {
        String[] abis = Build.SUPPORTED_ABIS;
        String abi = abis != null && abis.length > 0 ? abis[0] : System.getProperty("os.arch", "");
        if (abi == null) {
            return -1;
        }
        if (abi.startsWith("armeabi-v7a") || abi.startsWith("arm64")) {
            return 70;
        }
        if (abi.startsWith("arm")) {
            return 71;
        }
        if (abi.startsWith("x86") || abi.startsWith("amd64") || abi.startsWith("i686")) {
            return 60;
        }
        return -1;
    }

    public static boolean isInitialized(Context context) {
        File plugin = pluginFile(context);
        return plugin.isFile() && plugin.length() > 0;
    }

    public static boolean initialize(Context context) {
        return isInitialized(context);
    }

    private static File pluginFile(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        return new File(new File(dataDir == null ? "/" : dataDir.trim(), "libs"), "libarm.so");
    }
}
