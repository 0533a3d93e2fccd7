package com.lanreza.eletube.media.player.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanreza.eletube.common.BaseFragmentActivity;

/**
 * Base of the player activity. It relays headset plug, screen on/off and call-state changes to
 * the subclass, and configuration changes to handleConfigurationChanged. It sets no content, so a
 * subclass may still request window features after super.onCreate.
 */
public class BasePlayerActivity extends BaseFragmentActivity {

    private static final String TAG = BasePlayerActivity.class.getSimpleName();

    private PlayerReceiver playerReceiver;
    private PhoneCallListener phoneCallListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playerReceiver = new PlayerReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(playerReceiver, filter);

        // Listening to the call state needs READ_PHONE_STATE on API 31+; without it the player
        // still works, it just does not pause on calls.
        phoneCallListener = new PhoneCallListener(this);
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "call state not available: " + e);
            phoneCallListener = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerReceiver != null) {
            try {
                unregisterReceiver(playerReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerReceiver = null;
        }
        if (phoneCallListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneCallListener = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigurationChanged(newConfig);
    }

    protected void onBroadcastReceive(Intent intent) {
    }

    protected void handleConfigurationChanged(Configuration config) {
    }

    protected void onPhoneStateChanged(int state) {
    }
}
