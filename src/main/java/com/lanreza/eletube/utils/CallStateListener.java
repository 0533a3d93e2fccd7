package com.lanreza.eletube.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Runs the callback each time the phone starts ringing (state 1, CALL_STATE_RINGING).
 */
public final class CallStateListener extends PhoneStateListener {
    private Runnable callback;

    /**
     * 32 is LISTEN_CALL_STATE; the 0 in stopListening is LISTEN_NONE and unregisters.
     */
    public final void startListening(Context context, Runnable runnable) {
        this.callback = runnable;
        ((TelephonyManager) context.getSystemService("phone")).listen(this, 32);
    }

    /**
     * Leaves callback set; the next startListening replaces it.
     */
    public final void stopListening(Context context) {
        ((TelephonyManager) context.getSystemService("phone")).listen(this, 0);
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case 1:
                if (this.callback != null) {
                    this.callback.run();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
