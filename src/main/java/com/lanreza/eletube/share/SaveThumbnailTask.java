package com.lanreza.eletube.share;

import android.graphics.Bitmap;
import android.os.AsyncTask;

final class SaveThumbnailTask extends AsyncTask<Object, Integer, Object> {
    final ShareHelper host;
    final String title;
    final String id;
    final Bitmap bitmap;
    final String suffix;

    SaveThumbnailTask(ShareHelper host, String title, String id, Bitmap bitmap, String suffix) {
        this.host = host;
        this.title = title;
        this.id = id;
        this.bitmap = bitmap;
        this.suffix = suffix;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ShareHelper.writeInvokeHtml(host.context, title, id);
        if (bitmap != null) {
            final String fileName = suffix == null || suffix.equals("")
                    ? id : id + "_" + suffix;

            ShareHelper.saveBitmap(bitmap, title, fileName);
        }
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (host.shareTarget != null) {
            ShareHelper.shareTo(host, host.shareTarget);
        } else {
            host.showShareFileDialog(host.referrer);
        }
    }
}
