/*
 * Click listener that has ShareHelper.shareTo send the share through the SMS target.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareSmsClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareSmsClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.SMS);
    }
}
