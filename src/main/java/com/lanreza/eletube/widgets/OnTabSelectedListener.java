/*
 * Notified with the tapped tab's zero-based position before the pager switches to that tab.
 */
package com.lanreza.eletube.widgets;

public interface OnTabSelectedListener {
    //position索引从0开始
    void onTabSelected(int position);

}
