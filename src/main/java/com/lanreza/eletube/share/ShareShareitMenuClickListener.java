/*
 * Menu-item twin of ShareShareitClickListener, making the same ShareHelper.shareTo call on every
 * click.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareShareitMenuClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareShareitMenuClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(final View view) {
        ShareHelper.shareTo(host, ShareTarget.Shareit);
    }
}
