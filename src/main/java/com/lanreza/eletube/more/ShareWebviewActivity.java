/*
 * Opens the URL from the url intent extra in a JavaScript-enabled WebView for sharing. Back,
 * refresh, navigation and progress are handled by small helper classes that reach into this
 * activity's package-private webView, progressBar, timer and loginDone fields.
 */
package com.lanreza.eletube.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragmentActivity;

import java.util.Timer;

public class ShareWebviewActivity extends BaseFragmentActivity {

	private ImageButton backButton;
	
	private ImageButton refreshButton;
	
	WebView webView;
	
	ProgressBar progressBar;
	
	/**
	 * Created by ShareChromeClient while a page loads, and cancelled either there at 100 percent
	 * or in onDestroy, whichever comes first.
	 */
	Timer timer;
	
	/**
	 * Set once by ShareWebViewClient after the login redirect, so the return to the share URL
	 * happens only once.
	 */
	boolean loginDone = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_webview);
					
		final String url = this.getIntent().getStringExtra("url");
		
		backButton = (ImageButton) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new FinishClickListener(this));
		
		refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(new ReloadClickListener(this));
		
		webView = (WebView) findViewById(R.id.shareWebview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);	// HTML5 - Session & local data storage
		webView.setWebViewClient(new ShareWebViewClient(this, url));
		webView.setWebChromeClient(new ShareChromeClient(this));
		
		webView.loadUrl(url);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ShareProgressTask from updating the progress bar after the
		// activity is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
}
