/*
 * Image-load listener that goes on to ShareHelper.saveThumbnailInBackground whether the thumbnail
 * load succeeds or fails. Success passes the loaded bitmap, failure passes null, and both pass the
 * task's directory, hash and video duration. Start and cancel do nothing, so a cancelled load
 * never reaches the save step.
 */
package com.lanreza.eletube.share;

import android.graphics.Bitmap;
import android.view.View;

import com.lanreza.eletube.download.VideoTask;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ThumbnailLoadingListener implements ImageLoadingListener {
    final ShareHelper host;
    final String dirPath;
    final String fileHash;
    final VideoTask task;

    ThumbnailLoadingListener(ShareHelper host, String dirPath, String fileHash, VideoTask task) {
        this.host = host;
        this.dirPath = dirPath;
        this.fileHash = fileHash;
        this.task = task;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {
        // Failure still calls the save step, with a null bitmap in place of an image.
        ShareHelper.saveThumbnailInBackground(host, null, dirPath, fileHash, task.video.getDuration());
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ShareHelper.saveThumbnailInBackground(host, loadedImage, dirPath, fileHash, task.video.getDuration());
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }
}
