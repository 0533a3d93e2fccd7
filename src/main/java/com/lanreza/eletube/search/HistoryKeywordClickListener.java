package com.lanreza.eletube.search;

import android.view.View;

/**
 * Sends the keyword of a tapped row's right area to the adapter's listener, which fills the search
 * box without searching. No listener means no action.
 */
final class HistoryKeywordClickListener implements View.OnClickListener {
    final SearchHistoryAdapter adapter;
    final String keyword;

    HistoryKeywordClickListener( SearchHistoryAdapter adapter, String keyword) {
        this.adapter = adapter;
        this.keyword = keyword;
    }

    @Override
	public void onClick( View view) {
        if (this.adapter.listener != null) {
            this.adapter.listener.selectKeyword(this.keyword);
        }
    }
}
