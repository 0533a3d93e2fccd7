/*
 * Application subclass that publishes itself and its context through static getters once onCreate
 * runs, then installs the crash reporter and initializes AppConfig.
 */
package com.lanreza.eletube.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.share.CrashReporter;

public class BaseApplication extends Application {

	protected static BaseApplication instance;
	protected static Context appContext;
	/**
	 * Handler() binds to the Looper of the thread that first loads this class.
	 */
	protected static Handler mainHandler = new Handler();

	public static BaseApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Until this runs, both static getters return null.
		appContext = this;
		instance = this;
		CrashReporter.getInstance().install();
		AppConfig.init(this);
	}
}
