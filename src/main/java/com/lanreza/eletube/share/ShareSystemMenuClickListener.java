/*
 * Menu-item twin of ShareSystemClickListener, making the same shareTo call with the system target.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareSystemMenuClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareSystemMenuClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(final View view) {
        ShareHelper.shareTo(host, ShareTarget.system);
    }
}
