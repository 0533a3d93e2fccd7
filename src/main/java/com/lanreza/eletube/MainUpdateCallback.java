/*
 * Checks downloaded home-tab content and applies it to the main activity.
 */
package com.lanreza.eletube;

import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.share.HomeTabParser;

import java.util.List;

final class MainUpdateCallback implements ContentValidator {
	final MainActivity mainActivity;
	final String updateTime;
	final boolean forceRefresh;
	
	MainUpdateCallback(MainActivity mainActivity, String updateTime, boolean forceRefresh) {
		this.mainActivity = mainActivity;
		this.updateTime = updateTime;
		this.forceRefresh = forceRefresh;
	}
	
	@Override
	public final boolean validate(String content) {
		try {
			if (content != null) {
				List homeTabs = HomeTabParser.parseHomeTabs(content);
	
				if (homeTabs != null && !homeTabs.isEmpty()) {
					AppConfig.putSetting(AppConstants.PREF_HOMETAB_UPDATE_TIME, updateTime);
	
					if (!forceRefresh) {
						MainActivity.applyHomeTabs(mainActivity, homeTabs);
					} else if (forceRefresh && MainActivity.isTabsChanged(mainActivity, homeTabs)) {
						MainActivity.applyHomeTabs(mainActivity, homeTabs);
					}
	
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return false;
	}
}
