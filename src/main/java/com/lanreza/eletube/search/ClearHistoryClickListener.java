/*
 * Handles a tap on the trailing clear row of the history list by emptying the list, saving it and
 * redrawing the rows.
 */
package com.lanreza.eletube.search;

import android.view.View;

final class ClearHistoryClickListener implements View.OnClickListener {
    
    final SearchHistoryAdapter adapter;

    ClearHistoryClickListener(SearchHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
	public void onClick(View view) {
        // Clearing works in place on the same list the activity and SearchHistory hold, and
        // saveHistory then deletes the stored file because the list is empty.
        this.adapter.items.clear();
        SearchHistory.saveHistory(this.adapter.items);
        this.adapter.notifyDataSetChanged();
    }
}
