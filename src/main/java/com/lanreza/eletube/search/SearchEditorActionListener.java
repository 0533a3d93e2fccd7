package com.lanreza.eletube.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handles the search and Enter keys for the input box.
 */
final class SearchEditorActionListener implements
		TextView.OnEditorActionListener {
	
	// OnEditorActionListener will be called when the
	// Enter key is pressed while the search input box is focused.
	
	final SearchActivity activity;
	
	SearchEditorActionListener(SearchActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent) {
		// Returns true only for those keys, which marks the event as consumed. search itself drops
		// empty or repeated keywords.
		boolean handled = false;
		if ((actionId == EditorInfo.IME_ACTION_SEARCH)
				|| (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String s = activity.searchInput.getText().toString().trim();
			activity.search(s, SearchSource.edit.toString());
			handled = true;
		}
		return handled;
	}
}
