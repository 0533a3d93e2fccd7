/*
 * Self-rescheduling tick on the service's handler. Once pingInterval has passed since
 * key_lastpingtime, it pings the server, whose reply later triggers a fetch, and records the time.
 * Otherwise it only fetches stored messages. It then reposts itself after checkInterval.
 */
package com.lanreza.eletube.pushmsg;

import com.lanreza.eletube.utils.PrefsHelper;

final class PingTask implements Runnable {
    final AppService service;

    PingTask(AppService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        boolean pinged = false;
        long now = System.currentTimeMillis();
        if (now - PrefsHelper.getLong("key_lastpingtime") >= service.pingInterval) {
            pinged = true;
            PushNotifier.getInstance().pingServer();
            PrefsHelper.putLong("key_lastpingtime", now);
        }
        if (!pinged) {
            PushNotifier.getInstance().fetchMessages();
        }
        service.handler.postDelayed(this, service.checkInterval);
    }
}
