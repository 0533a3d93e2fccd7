/*
 * Menu-item twin of ShareZapyaClickListener, making the same ShareHelper.shareTo call on each
 * click.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareZapyaMenuClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareZapyaMenuClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.Zapya);
    }
}
