/*
 * Called by PullRefreshLayout after a release past the threshold, once the content has reached the
 * refresh position.
 */
package com.lanreza.eletube.widgets;

public interface OnRefreshListener {
    void onRefresh();
}
