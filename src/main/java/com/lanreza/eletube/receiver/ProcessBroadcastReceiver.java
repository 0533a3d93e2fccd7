package com.lanreza.eletube.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreza.eletube.share.DomainMapper;

/**
 * Registered by DownloadService for com.lanreza.eletube.action.DOMAIN: the download process
 * rereads the domain map (domain.db), so its requests use the same domain replacements as the app.
 */
public class ProcessBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DomainMapper.loadDomains();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
