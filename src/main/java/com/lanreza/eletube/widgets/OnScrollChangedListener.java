package com.lanreza.eletube.widgets;

/**
 * Receives the new vertical scroll offset.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int y);
}
