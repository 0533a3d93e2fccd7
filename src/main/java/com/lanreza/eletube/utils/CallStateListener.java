/*
 * Runs a stored Runnable each time the telephony call state turns to ringing. startListening
 * registers this listener with TelephonyManager, and stopListening removes the registration but
 * leaves the stored callback set.
 */
package com.lanreza.eletube.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {
    private Runnable callback;

    /**
     * LISTEN_NONE in stopListening unregisters.
     */
    public final void startListening(Context context, Runnable runnable) {
        // A null runnable is allowed, and ringing then does nothing. Calling this again replaces
        // the earlier callback.
        this.callback = runnable;
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public final void stopListening(Context context) {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (this.callback != null) {
                    this.callback.run();
                    return;
                }
                return;
            // Idle and off-hook states land here and are ignored.
            default:
                return;
        }
    }
}
