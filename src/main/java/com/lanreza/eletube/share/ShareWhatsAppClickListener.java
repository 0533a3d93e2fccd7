/*
 * Click listener that hands ShareHelper.shareTo its host and the ShareTarget constant named like
 * this class.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareWhatsAppClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareWhatsAppClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.WhatsApp);
    }
}
