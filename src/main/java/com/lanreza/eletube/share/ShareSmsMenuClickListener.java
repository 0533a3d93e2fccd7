/*
 * Menu-item twin of ShareSmsClickListener; it makes the same shareTo call with SMS.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareSmsMenuClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareSmsMenuClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.SMS);
    }
}
