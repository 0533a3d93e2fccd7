/*
 * Plays a video by loading the mobile watch page for the youtube_video_id intent extra into a
 * WebView. Load progress goes through the static updateProgress, which shows the bar, raises it to
 * each new report and runs a timer whose YoutubeProgressTask creeps it forward until the load
 * completes. Back handling is layered: the hardware back key first walks web history.
 * onBackPressed first leaves full screen through FullscreenChromeClient, and otherwise pauses the
 * page video before the activity closes.
 */
package com.lanreza.eletube.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanreza.eletube.R;

import java.util.Timer;

public class YoutubeWebviewActivity extends Activity implements View.OnClickListener {
	
	/**
	 * The video id is appended directly, so each page address is this prefix followed by the id.
	 */
	private static final String youtubeUrlPrefix = "http://m.youtube.com/watch?v=";
	
	/**
	 * Script that pauses the Youtube player
	 */
	private static final String pauseScript = "javascript:try {document.getElementsByTagName('video')[0].pause();} catch(err) {}";
	
	private String videoId;
	
	private WebView webView;
	
	/**
	 * Container for full screen view
	 */
	FrameLayout fullscreenContainer;
	
	private ImageButton backButton;
	
	private ImageButton refreshButton;
	
	private FullscreenChromeClient fullscreenClient;
	
	ProgressBar progressBar;
	
	Timer timer;
	
	/**
	 * Full screen view
	 */
	View customView;
	
	/**
	 * Whether is in full screen view or not
	 */
	boolean inFullscreen;
	
	/**
	 * Callback for full screen view
	 */
	WebChromeClient.CustomViewCallback customViewCallback;
	
	/**
	 * Updates the progress bar and starts or stops the progress timer
	 */
	static void updateProgress(YoutubeWebviewActivity activity, int newProgress) {
		// At 100 the timer is cancelled and the bar is reset to 0 and hidden, so the next load
		// starts from an empty bar. Otherwise the bar only rises, and a single timer ticks every
		// 150 ms after a 100 ms delay.
		if(newProgress == 100) {
			if(activity.timer != null) {
				activity.timer.cancel();
				activity.timer = null;
			}
			activity.progressBar.setProgress(0);
			activity.progressBar.setVisibility(View.GONE);
		} else {
			activity.progressBar.setVisibility(View.VISIBLE);
			if(newProgress > activity.progressBar.getProgress()) {
				activity.progressBar.setProgress(newProgress);
			}
			if(activity.timer == null) {
				activity.timer = new Timer();
				activity.timer.schedule(new YoutubeProgressTask(activity), 100L, 150L);
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_webview);
		
		// Any exception during setup is logged and swallowed, which can leave later fields null.
		// That is why the other methods check webView and fullscreenClient before using them.
		try {
			backButton = (ImageButton) findViewById(R.id.btnBack);
			backButton.setOnClickListener(this);
			
			refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
			refreshButton.setOnClickListener(this);
			
			webView = (WebView) findViewById(R.id.wv_youtube);
			
			fullscreenContainer = (FrameLayout) findViewById(R.id.fl_fullscreen);
			
			fullscreenClient = new FullscreenChromeClient(this);
			
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(false);
			settings.setDomStorageEnabled(true);	// HTML5 - Session & local data storage
			settings.setPluginState(WebSettings.PluginState.ON);	// Video playing support
			
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(fullscreenClient);
			
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			
			// Get youtube video id from intent
			videoId = this.getIntent().getStringExtra("youtube_video_id");
	    	
			// Load youtube video from the given id
	    	if(videoId != null && !videoId.equals("")) {
	    		webView.loadUrl(youtubeUrlPrefix + videoId);
	    	} else {
				Toast.makeText(this, "Data error, Please try again!", Toast.LENGTH_LONG).show();
	    	}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(timer != null) {
				timer.cancel();
				timer = null;
			}
			if(webView != null) {
				// Destroying the WebView and clearing the field makes later key and click handlers
				// skip it.
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the hardware back key, web history takes precedence over leaving the screen. The
		// on-screen back button calls onBackPressed directly and skips this check.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		try {
			if (inFullscreen && (fullscreenClient != null)) {
				fullscreenClient.onHideCustomView();
				return;
			} else if (webView != null) {
				// Loading a javascript: URL runs the pause script in the current page, so the
				// video is paused before the activity closes.
				webView.loadUrl(pauseScript);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if(view == backButton) {
			this.onBackPressed();
		} else if(view == refreshButton) {
			if(webView != null) webView.reload();
		}
	}
	
}
