package com.lanreza.eletube.share;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.utils.AppUtils;

public final class ShareInstallTracker {
    MainActivity activity;

    public ShareInstallTracker(MainActivity activity) {
        this.activity = activity;
    }

    public final void checkShareInstall() {
        final String first = AppConfig.getSetting("first_install");
        if (first == null || first.equals("")) {
            AppConfig.putSetting("first_install", "ok");
            final String sharehash = AppUtils.getApkChannel(activity, "sharehash");
            if (sharehash != null && !sharehash.equals("")) {
                Analytics.getInstance().log("share_install", "type", "sharehash");
                ApiRequest request = new ApiRequest();
                request.configure("url_share_get", 0, new ShareInstallCallback(this));
                request.params.add("hash", sharehash);
                request.execute2();
            }
        }
    }
}
