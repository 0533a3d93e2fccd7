/*
 * Holds one history row's label and right-area views, stored as the row's tag for reuse.
 */
package com.lanreza.eletube.search;

import android.view.View;
import android.widget.TextView;

final class HistoryViewHolder {
    public TextView label;
    public View rightArea;
    final SearchHistoryAdapter adapter;

    HistoryViewHolder( SearchHistoryAdapter adapter) {
        this.adapter = adapter;
    }
}
