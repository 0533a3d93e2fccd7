/*
 * Runs once per install. The first call finds no first_install_share value, stores ok, and if the
 * apk carries a non-empty sharehash channel value, logs it and sends it to the share lookup.
 * ShareInstallCallback turns the reply into a detail screen.
 */
package com.lanreza.eletube.share;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.PrefsHelper;

public final class ShareInstallTracker {
    MainActivity activity;

    public ShareInstallTracker(MainActivity activity) {
        this.activity = activity;
    }

    public final void checkShareInstall() {
        final String first = PrefsHelper.getString("first_install_share");
        if (first == null || first.equals("")) {
            // The flag is written before the request, so a failed lookup is never repeated on
            // later launches.
            PrefsHelper.putString("first_install_share", "ok");
            final String sharehash = AppUtils.getApkChannel(activity, "sharehash");
            if (sharehash != null && !sharehash.equals("")) {
                Analytics.getInstance().log("share_install", "type", "sharehash");
                ApiRequest request = new ApiRequest();
                request.configure("url_share_get", 0, new ShareInstallCallback(this));
                request.params.add("hash", sharehash);
                request.execute();
            }
        }
    }
}
