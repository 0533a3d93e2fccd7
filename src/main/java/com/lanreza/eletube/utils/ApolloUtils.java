/*
 * Decides whether Apollo is usable from Apollo.getApolloType() and the Android SDK level. Type -1
 * makes it unavailable, and so do types 70 or 71 below Android M.
 */
package com.lanreza.eletube.utils;

import android.os.Build;

import com.UCMobile.Apollo.Apollo;

public final class ApolloUtils {
    public static boolean isLegacyApollo() {
        if ((Apollo.getApolloType() == 71 || Apollo.getApolloType() == 70) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    public static boolean isApolloAvailable() {
        return (isLegacyApollo() || Apollo.getApolloType() == -1) ? false : true;
    }
}
