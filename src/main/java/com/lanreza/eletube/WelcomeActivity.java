/*
 * Entry screen. On first run, with no "key_guide" preference, it opens GuideActivity right away
 * and stores the app version under that key so later launches skip the guide. Otherwise it shows
 * the welcome layout and posts WelcomeStartTask after 500 ms, which can call startMain.
 */
package com.lanreza.eletube;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanreza.eletube.common.BaseFragmentActivity;
import com.lanreza.eletube.utils.PrefsHelper;

public class WelcomeActivity extends BaseFragmentActivity{
    private long delayMillis = 500l;

    // Opens the main screen and closes the welcome screen
    static void startMain(WelcomeActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing keeps back from the main screen returning to the welcome screen.
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String guide = PrefsHelper.getString("key_guide");
        if (guide == null || guide.equals("")) {
            startActivity(new Intent(this, GuideActivity.class));
            this.finish();
            PrefsHelper.putString("key_guide", AppConfig.getSetting("appver"));
        } else {
            setContentView(R.layout.activity_welcome);
            Handler handler = new Handler();
            handler.postDelayed(new WelcomeStartTask(this), delayMillis);
        }

    }
}
