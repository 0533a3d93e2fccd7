package com.lanreza.eletube.search;

/**
 * Fills the input box from a history keyword without starting a search.
 */
final class HistorySelectListener implements OnHistorySelectListener {
	
	final SearchActivity activity;
	
	HistorySelectListener(SearchActivity activity){
		this.activity = activity;
	}

	@Override
	public void selectKeyword(String keyword) {
		try {
			// Null or empty keywords leave the input unchanged.
			if (keyword == null || keyword.equals(""))
				return;

			activity.searchInput.setText(keyword);
			activity.searchInput.setSelection(keyword.length());
			activity.clearButton.setVisibility(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
