package com.lanreza.eletube.pushmsg;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Background service for push messages. It posts one PingTask when it is created; the task then
 * reschedules itself on handler every checkInterval and pings the server at most every
 * pingInterval. Starting the service again (MainActivity does on each create) posts nothing more.
 */
public class AppService extends Service {

	Handler handler;

	/**
	 * Least time between two pings of url_ping, in ms.
	 */
	long pingInterval = 30 * 60 * 1000L;

	/**
	 * Delay between two runs of PingTask, in ms; runs without a ping only show due stored messages.
	 */
	long checkInterval = 5 * 60 * 1000L;

	private PingTask pingTask;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		pingTask = new PingTask(this);
		handler.post(pingTask);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(pingTask);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
