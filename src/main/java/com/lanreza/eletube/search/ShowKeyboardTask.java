package com.lanreza.eletube.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Opens the soft keyboard for the search box. SearchActivity schedules it on a Timer, so it runs
 * off the UI thread, and any error is printed.
 */
final class ShowKeyboardTask extends TimerTask {

	final SearchActivity activity;

	ShowKeyboardTask(SearchActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			((InputMethodManager) activity.searchInput.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(activity.searchInput, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
