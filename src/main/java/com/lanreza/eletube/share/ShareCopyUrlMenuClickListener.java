/*
 * Menu-item twin of ShareCopyUrlClickListener; it makes the identical ShareHelper.shareTo call
 * with CopyURL.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareCopyUrlMenuClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareCopyUrlMenuClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.CopyURL);
    }
}
