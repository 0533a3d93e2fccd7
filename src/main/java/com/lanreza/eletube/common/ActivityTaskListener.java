/*
 * Receives ready notifications for video tasks and shows the share tip dialog over its activity;
 * BaseFragmentActivity installs one on DownloadClient while that activity is resumed.
 */
package com.lanreza.eletube.common;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.download.VideoTaskListener;
import com.lanreza.eletube.share.ShareHelper;

final class ActivityTaskListener implements VideoTaskListener {

    final BaseFragmentActivity activity;

    ActivityTaskListener(BaseFragmentActivity baseFragmentActivity) {
        activity = baseFragmentActivity;
    }

    @Override
    public final void onVideoTaskReady(VideoTask task) {
        ShareHelper.showShareTipDialog(activity, task, 1);
    }
}
