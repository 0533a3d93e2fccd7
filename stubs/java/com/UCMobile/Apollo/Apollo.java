/*
 * Stand-in for com.UCMobile.Apollo.Apollo, the loader of the third-party Apollo player engine
 * (native code that can't be had). Only getApolloType, which utils/ApolloUtils and
 * decrypt/DecrypterLibUpdater read to pick the native build for this CPU.
 */
package com.UCMobile.Apollo;

import android.os.Build;

public final class Apollo {

    private Apollo() {
    }

    /**
     * Native build for this CPU: 70 for ARMv7/ARM64, 71 for other ARM, 60 for x86; -1 when unknown.
     */
    public static int getApolloType() {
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
}
