/*
 * Pull-to-refresh handler: with a network it resets page to 1, saves the current time as
 * trailer_refresh_time, which loadTrailers then sends as refresh_time, and reloads with type 1;
 * without one it only stops the refresh spinner.
 */
package com.lanreza.eletube.trailer;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.widgets.OnRefreshListener;

final class TrailerRefreshListener implements OnRefreshListener {
	final TrailerListFragment fragment;
	TrailerRefreshListener(TrailerListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onRefresh() {
		if (AppUtils.isNetworkAvailable(fragment.activity)) {
			fragment.page = 1;
			AppConfig.putSetting("trailer_refresh_time",
					String.valueOf(System.currentTimeMillis()));
			fragment.loadTrailers(1);
		} else {
			if (fragment.refreshLayout != null)
				fragment.refreshLayout.stopRefreshing();
		}
	}
}
