/*
 * Fragment with no-op refresh hooks for subclasses to override.
 */
package com.lanreza.eletube.common;

/**
 * Refreshable fragment
 */
public class RefreshableFragment extends BaseFragment {
    public void onRefresh() {
    }

    public void setRefreshing(boolean refreshing) {
    }
}
