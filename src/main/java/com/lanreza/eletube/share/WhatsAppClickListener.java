/*
 * Button handler that, on each click, passes ShareTarget.WhatsApp to the shareTo method of the
 * ShareHelper supplied at construction.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class WhatsAppClickListener implements View.OnClickListener {
    final ShareHelper panel;

    WhatsAppClickListener(ShareHelper panel){
        this.panel = panel;
    }
    @Override
    public final void onClick(View view){
        this.panel.shareTo(ShareTarget.WhatsApp);
    }
}
