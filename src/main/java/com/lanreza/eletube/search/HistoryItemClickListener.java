package com.lanreza.eletube.search;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Runs a search for the tapped history keyword, tagged with the history source.
 */
final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	
	final SearchActivity activity;
	final List items;
	
	HistoryItemClickListener(SearchActivity activity, List items){
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		try {
			// The position indexes straight into the history list, so a position past its end,
			// such as the trailing clear row, throws and is caught below.
			activity.search((String) this.items.get(position), SearchSource.history.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
