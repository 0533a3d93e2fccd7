/*
 * Click listener handing ShareHelper.shareTo its host and the ShareTarget constant matching its
 * name.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareShareitClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareShareitClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.Shareit);
    }
}
