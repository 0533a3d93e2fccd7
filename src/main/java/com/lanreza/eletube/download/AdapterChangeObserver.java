/*
 * Keeps the fragment's empty-list placeholder and header in step with the adapter by rerunning
 * updateEmptyView on each data change.
 */
package com.lanreza.eletube.download;

import android.database.DataSetObserver;

final class AdapterChangeObserver extends DataSetObserver {
    final DownloadFragment fragment;

    AdapterChangeObserver(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    public final void onChanged() {
        this.fragment.updateEmptyView();
    }
}
