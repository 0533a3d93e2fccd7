/*
 * Click listener that passes ShareHelper.shareTo its host and the ShareTarget constant of its
 * name.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareZapyaClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareZapyaClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.Zapya);
    }
}
