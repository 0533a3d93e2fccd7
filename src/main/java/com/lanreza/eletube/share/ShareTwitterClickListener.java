/*
 * Click listener that passes its host and the ShareTarget constant matching its name to
 * ShareHelper.shareTo.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareTwitterClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareTwitterClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.Twitter);
    }
}
