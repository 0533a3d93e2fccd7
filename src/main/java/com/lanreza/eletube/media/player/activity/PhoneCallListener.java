/*
 * Forwards each phone call-state change to the owning player activity before the default handling
 * runs. The incoming number is not passed on.
 */
package com.lanreza.eletube.media.player.activity;

import android.telephony.PhoneStateListener;

final class PhoneCallListener extends PhoneStateListener {

    final BasePlayerActivity activity;

    PhoneCallListener(BasePlayerActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        activity.onPhoneStateChanged(state);
        super.onCallStateChanged(state, incomingNumber);
    }
}
