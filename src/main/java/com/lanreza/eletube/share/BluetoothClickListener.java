/*
 * Button handler that, on each click, passes ShareTarget.BlueTooth to the shareTo method of the
 * ShareHelper supplied at construction.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class BluetoothClickListener implements View.OnClickListener {
    final ShareHelper panel;

    BluetoothClickListener(ShareHelper panel){
        this.panel = panel;
    }
    @Override
    public final void onClick(View view){
        this.panel.shareTo(ShareTarget.BlueTooth);
    }
}
