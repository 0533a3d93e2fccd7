/*
 * Callback run when the user accepts a storage prompt, letting the caller proceed.
 */
package com.lanreza.eletube.share;

public interface ConfirmListener {
    void onConfirmed();
}
