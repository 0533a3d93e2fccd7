/*
 * Shows an about screen with the app name from resources and a version read from the appver
 * setting, and turns taps on its link views into view intents. The website and 9apps links open
 * the URL text shown in their own view. The Google Play link instead builds a store details URL
 * from the package name, and falls back to its view text when that lookup throws.
 */
package com.lanreza.eletube.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragmentActivity;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageButton backButton;
	
	private TextView websiteView;
	
	private TextView nineAppsView;
	
	private TextView googlePlayView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		backButton = (ImageButton) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		
		websiteView = (TextView) findViewById(R.id.appWebsite);
		websiteView.setOnClickListener(this);
		
		nineAppsView = (TextView) findViewById(R.id.app9apps);
		nineAppsView.setOnClickListener(this);
		
		googlePlayView = (TextView) findViewById(R.id.appGp);
		googlePlayView.setOnClickListener(this);
		
		String appName = getString(R.string.app_name);
		TextView appNameView = (TextView) findViewById(R.id.appName);
		appNameView.setText(appName);

		String appVer = AppConfig.getSetting("appver");
		TextView appVerView = (TextView) findViewById(R.id.appVersion);
		appVerView.setText("Version: " + appVer);
		
	}

	@Override
	public void onClick(View v) {
		if(v == backButton) {
			this.onBackPressed();
		} else if(v == websiteView) {
			// The view's visible text is also the link target, so the layout text must be a full
			// URL.
			String url = websiteView.getText().toString();
			openUrl(url);
		} else if(v == nineAppsView) {
			String url = nineAppsView.getText().toString();
			openUrl(url);
		} else if(v == googlePlayView) {
			String url = googlePlayView.getText().toString();
			try {
				// Looking up this app's own package info gives a URL such as the store details
				// address followed by the package name, which replaces the view text.
				final String packageName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
				url = "https://play.google.com/store/apps/details?id=" + packageName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			openUrl(url);
		}
	}
	
	/**
	 * Any failure to parse or launch, such as no app being able to handle the intent, is caught
	 * and logged, so the tap does nothing instead of crashing.
	 */
	private void openUrl(String url) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
