/*
 * Starts the push message service AppService whenever this receiver gets a broadcast and the
 * service is not already running. It walks the list of running services and returns as soon as one
 * has AppService's class name; otherwise it starts the service. Any failure along the way is
 * printed and swallowed.
 */
package com.lanreza.eletube.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreza.eletube.pushmsg.AppService;

import java.util.List;

public class AppReceiver extends BroadcastReceiver {

	private final String serviceName = "com.lanreza.eletube.pushmsg.AppService";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ActivityManager myManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> runningService = myManager
					.getRunningServices(Integer.MAX_VALUE);
			for (int i = 0; i < runningService.size(); i++) {
				if (serviceName.equals(runningService.get(i).service
						.getClassName())) {
					return;
				}
			}

			context.startService(new Intent(context, AppService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
