/*
 * Off the UI thread, writes the invoke HTML page and, when there is a bitmap, a thumbnail image
 * into dirPath. On the UI thread it then continues the share: straight to the host's chosen target
 * if one is set, otherwise to the share-file dialog with the host's referrer.
 */
package com.lanreza.eletube.share;

import android.graphics.Bitmap;
import android.os.AsyncTask;

final class SaveThumbnailTask extends AsyncTask<Object, Integer, Object> {
    final ShareHelper host;
    final String dirPath;
    final String fileHash;
    final Bitmap bitmap;
    final String suffix;

    SaveThumbnailTask(ShareHelper host, String dirPath, String fileHash, Bitmap bitmap, String suffix) {
        this.host = host;
        this.dirPath = dirPath;
        this.fileHash = fileHash;
        this.bitmap = bitmap;
        this.suffix = suffix;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ShareHelper.writeInvokeHtml(host.context, dirPath, fileHash);
        if (bitmap != null) {
            // The file name is fileHash alone when suffix is null or empty, otherwise
            // fileHash_suffix, e.g. abc with 120 gives abc_120.
            final String fileName = suffix == null || suffix.equals("")
                    ? fileHash : fileHash + "_" + suffix;

            ShareHelper.saveBitmap(bitmap, dirPath, fileName);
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
