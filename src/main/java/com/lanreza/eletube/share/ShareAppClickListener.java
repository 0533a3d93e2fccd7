/*
 * Click listener for an install prompt. It closes the dialog and, for either of two known
 * sharing-app package names, queues that app's apk download through ShareHelper.addDownloadTask
 * with a fixed label, link and id. Any other package name only closes the dialog.
 */
package com.lanreza.eletube.share;

import android.view.View;

import com.lanreza.eletube.widgets.ConfirmDialog;

final class ShareAppClickListener implements View.OnClickListener {
    final ShareHelper host;
    final ConfirmDialog dialog;
    final String packageName;

    ShareAppClickListener(ShareHelper host, ConfirmDialog dialog, String packageName) {
        this.host = host;
        this.dialog = dialog;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if ("com.lenovo.anyshare.gps".equals(packageName)) {
            ShareHelper.addDownloadTask(host, "SHAREit", "http://cdn.ushareit.com/s/apk/vidmate/SHAREit.apk", "-2");
        } else if ("cn.xender".equals(packageName)) {
            ShareHelper.addDownloadTask(host, "Xender", "http://web.xender.com/xender_vid.apk", "-3");
        }
    }
}
