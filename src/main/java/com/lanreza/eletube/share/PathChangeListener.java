/*
 * Callback run after the user picks a new download location in the selection dialog.
 */
package com.lanreza.eletube.share;

public interface PathChangeListener {
    void onPathChanged();
}
