/*
 * Runs VideoPlayerControl's timed work from messages: progress updates, a position refresh,
 * showing or hiding controlsView, and a loading check. The controller is held weakly, so queued
 * messages do not keep it reachable. Any other what value is ignored.
 */
package com.lanreza.eletube.media.player.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/* 

消息处理程序

*/
final class VideoPlayerControlHandler extends Handler {

    /**
     * 控制器的弱引用
     */
    private WeakReference controllerRef;

    /**
     * 构造方法
     */
    public VideoPlayerControlHandler(VideoPlayerControl controller) {
        controllerRef = new WeakReference(controller);
    }

    /**
     * 消息回调处理程序
     */
    @Override
    final public void handleMessage(Message message) {

        VideoPlayerControl controller = (VideoPlayerControl) controllerRef.get();
        if (controller == null)
            return;

        switch (message.what) {
            case 1:
                //更新进度
                controller.updateProgress();
                return;

            case 2:
                int pos = VideoPlayerControl.getPlaybackPosition(controller);
                controller.setProgress(0);

                if (!controller.isSeeking && controller.playing && controller.host != null &&
                        controller.host.isPlaying()) {
                    // Waits until the next whole second of playback, so 4300 ms gives a 700 ms
                    // delay. The loop repeats only while not seeking, playing is set and the host
                    // reports playing.
                    sendMessageDelayed(obtainMessage(2), 1000 - pos % 1000);
                    controller.controlsView.setVisibility(View.GONE);
                }
                controller.setControlsEnabled(true);
                return;

            case 3:
                //显示控制器
                controller.controlsView.setVisibility(View.VISIBLE);
                return;

            case 4:
                //隐藏控制器
                controller.controlsView.setVisibility(View.GONE);
                return;

            // Shows loadingView if present, then polls once a second while playing is false but
            // the host is playing.
            case 5:
                if (controller.loadingView != null)
                    controller.loadingView.setVisibility(View.VISIBLE);
                pos = VideoPlayerControl.getPlaybackPosition(controller);
                if (!controller.playing && controller.host != null &&
                        controller.host.isPlaying()) {
                    sendMessageDelayed(obtainMessage(5), 1000 - pos % 1000);
                }
                return;
        }
    }

}
