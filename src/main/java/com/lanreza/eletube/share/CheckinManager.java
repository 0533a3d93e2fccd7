/*
 * Registers the device once and then checks in. On the first checkIn call in a process, a missing
 * client id means first run: a UUID is stored as the client id and sendSetup posts the device
 * description. SetupResponseCallback then calls UpdateManager.requestCheckin. A device that
 * already has an id goes straight to requestCheckin, so both paths end in the same check-in.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.os.Build;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.PrefsHelper;
import com.lanreza.eletube.utils.SystemInfo;
import com.lanreza.eletube.utils.UuidGenerator;

public final class CheckinManager {
    Activity activity;

    /**
     * Static, so every instance shares this guard for the life of the process. It is set before
     * any work, so a failed check-in is not retried until restart.
     */
    static boolean setupDone = false;

    public CheckinManager(Activity activity) {
        this.activity = activity;
    }

    public final void checkIn() {
        if (!setupDone) {
            setupDone = true;
            final String clientId = AppConfig.getSetting("clientid");
            if (clientId == null) {
                // First run: create a client id and register the device
                String uuid = UuidGenerator.randomUuid();
                AppConfig.putSetting("clientid", uuid);
                // The id goes to both stores: AppConfig backs the null check above, and
                // PrefsHelper keeps it under key_clientid.
                PrefsHelper.putString("key_clientid", uuid);

                sendSetup();
                Analytics.getInstance().log("checkin", "type", "setup");
            } else {
                new UpdateManager(activity).requestCheckin();
            }
        }
    }

    public final void sendSetup() {
        ApiRequest request = new ApiRequest();
        // Only the identifier fields go through addEncrypt; the hardware values below are sent
        // plain.
        request.params.addEncrypt("imei", AppConfig.getSetting("imei"));
        request.params.addEncrypt("imsi", AppConfig.getSetting("imsi"));
        request.params.addEncrypt("mac_address", AppConfig.getSetting("mac_address"));
        request.params.add("os_ver", Build.VERSION.SDK_INT);
        request.params.add("screen_width", AppConfig.getInt("w"));
        request.params.add("screen_height", AppConfig.getInt("h"));
        request.params.add("model_brand", Build.BRAND);
        request.params.add("model", Build.MODEL);
        request.params.add("cpu", SystemInfo.readCpuInfoValue());
        // Values are divided before sending, e.g. 1800000 becomes 1800, and a memory total of
        // 2097152 becomes 2048.
        request.params.add("cpu_frequency", SystemInfo.getMaxCpuFreq() / 1000);
        request.params.add("ram", (int) (SystemInfo.getTotalMemory() / 1024));
        String pub = AppUtils.getApkChannel(activity, "pub");
        if (pub != null && !pub.equals("")){
            System.out.println("pub:"+pub); request.params.add("pub",pub);
        }
        // UpdateManager also calls sendSetup when a check-in reply carries resetup 1; each reply
        // goes to SetupResponseCallback.
        request.configure("url_setup", 0, new SetupResponseCallback(this));
        request.execute();
    }
}
