/*
 * Base activity that is registered with the crash reporter from create to destroy. While resumed,
 * it routes DownloadClient's ready-task callbacks to a share prompt shown over itself.
 */
package com.lanreza.eletube.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.VideoTaskListener;
import com.lanreza.eletube.share.CrashReporter;

public class BaseFragmentActivity extends FragmentActivity {

	private VideoTaskListener downloadListener = new ActivityTaskListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReporter.getInstance().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CrashReporter.getInstance().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing on pause means only the activity now resumed receives callbacks.
		DownloadClient.instance.videoListener = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An activity whose local class name contains NewPlayerActivity never installs the
		// listener.
		if (!this.getLocalClassName().contains("NewPlayerActivity")) {
			DownloadClient.getInstance().videoListener = downloadListener;
		}
	}

}
