/*
 * A broadcast receiver that hands every intent it receives to the owning player activity and
 * ignores the context.
 */
package com.lanreza.eletube.media.player.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlayerReceiver extends BroadcastReceiver {

    final BasePlayerActivity activity;

    PlayerReceiver(BasePlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.onBroadcastReceive(intent);
    }
}
