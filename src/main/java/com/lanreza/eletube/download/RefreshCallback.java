/*
 * Path-change callback from the storage switch dialog; it asks the activity to refresh all its
 * fragments.
 */
package com.lanreza.eletube.download;

import com.lanreza.eletube.share.PathChangeListener;

final class RefreshCallback implements PathChangeListener {
    final DownloadFragment fragment;

    RefreshCallback(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    public final void onPathChanged() {
        this.fragment.activity.refreshFragments();
    }
}
