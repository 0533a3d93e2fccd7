/*
 * Turns a battery broadcast into a 0..100 percentage, stores it in the controller's mode field and
 * passes it to updateBattery.
 */
package com.lanreza.eletube.media.player.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver extends BroadcastReceiver {

    final FullscreenController controller;

    BatteryReceiver(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        // Missing extras default to level 0 and scale 100. Level 45 of scale 50 gives 90, and a
        // scale of 0 or less gives 0.
        controller.mode = scale > 0 ? (level * 100) / scale : 0;

        if (controller.mode > 100) {
            controller.mode = 100;
        }

        controller.updateBattery(controller.mode);

    }
}
