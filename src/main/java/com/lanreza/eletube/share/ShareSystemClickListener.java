/*
 * Click listener that has ShareHelper.shareTo use the system target, the generic share path.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class ShareSystemClickListener implements View.OnClickListener {
    final ShareHelper host;

    ShareSystemClickListener(ShareHelper host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ShareHelper.shareTo(host, ShareTarget.system);
    }
}
