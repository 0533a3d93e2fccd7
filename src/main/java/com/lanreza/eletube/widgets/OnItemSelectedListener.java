package com.lanreza.eletube.widgets;

/**
 * Receives the position of the item that was selected.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
