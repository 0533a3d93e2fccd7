/*
 * Receives the image loader's callbacks for one pending notification and carries every field
 * needed to build it, since loading finishes after the caller has returned. A decoded bitmap goes
 * to the full-picture or single-picture builder, chosen by comparing showType with PushStyle
 * names. A null bitmap or a load failure falls back to a text-only notification, so the message is
 * still posted. Cancellation and start callbacks are ignored.
 */
package com.lanreza.eletube.pushmsg;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lanreza.eletube.Analytics;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ImageLoadListener implements ImageLoadingListener {
    final PushNotifier owner;
    final String noticeType;
    final int msgId;
    final String title;
    final String message;
    final Bundle bundle;
    final String showType;

    ImageLoadListener(PushNotifier notifier, String noticeType, int msgId, String title, String message, Bundle bundle, String showType) {
        owner = notifier;
        this.noticeType = noticeType;
        this.msgId = msgId;
        this.title = title;
        this.message = message;
        this.bundle = bundle;
        this.showType = showType;
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            if (showType.equals(PushStyle.fullpic.toString())) {
                owner.showFullPicNotification(noticeType, msgId, title, message, loadedImage, bundle);
            } else if (showType.equals(PushStyle.singlepic.toString())) {
                // From API 16 the builder-based variant is used; older versions use the variant
                // that assigns contentView on the built Notification.
                if (Build.VERSION.SDK_INT >= 16)
                    owner.showSinglePicCompat(noticeType, msgId, title, message, loadedImage, bundle);
                else owner.showSinglePicNotification(noticeType, msgId, title, message, loadedImage, bundle);
            }
        } else {
            // A completed load can still deliver null; the message is then posted as text and a
            // debug event is recorded.
            owner.showTextNotification(noticeType, msgId, title, message, bundle);
            Analytics.getInstance().logDebug("pushmsg", "loadnull");
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        owner.showTextNotification(noticeType, msgId, title, message, bundle);
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }
}
