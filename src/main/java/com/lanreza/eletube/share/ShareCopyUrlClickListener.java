/*
 * Click listener that asks ShareHelper.shareTo to share through the CopyURL target.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareCopyUrlClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareCopyUrlClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.CopyURL);
    }
}
