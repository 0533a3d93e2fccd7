package com.lanreza.eletube.search;

import android.view.View;

/**
 * Copies a chosen history keyword into the search box without starting a search.
 */
final class HistorySelectListener implements OnHistorySelectListener {
	
	final SearchActivity activity;
	
	HistorySelectListener(SearchActivity activity){
		this.activity = activity;
	}

	@Override
	public void selectKeyword(String keyword) {
		try {
			if (keyword == null || keyword.equals(""))
				return;

			activity.searchInput.setText(keyword);
			// Puts the cursor at the end and shows the clear button because the box is now
			// non-empty. A null or empty keyword changes nothing.
			activity.searchInput.setSelection(keyword.length());
			activity.clearButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
