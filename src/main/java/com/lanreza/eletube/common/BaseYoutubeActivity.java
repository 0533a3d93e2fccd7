/*
 * YouTube player base activity with the same crash reporter register and unregister lifecycle as
 * BaseFragmentActivity.
 */
package com.lanreza.eletube.common;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.lanreza.eletube.share.CrashReporter;

public class BaseYoutubeActivity extends YouTubeBaseActivity {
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

    /**
     * Empty and does not call super, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
