/*
 * Runs the fullscreen controller's timed UI work on the handler's thread, chosen by message what.
 * The work covers progress updates, a once-a-second position refresh, the loading layout, hiding
 * the playback controls, hiding the info text, and a clock that ticks every second. The controller
 * is held only through a weak reference. Messages are dropped once the controller is gone or its
 * rootView is null.
 */
package com.lanreza.eletube.media.player.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanreza.eletube.utils.TimeUtils;

import java.lang.ref.WeakReference;

public final class FullscreenControllerHandler extends Handler {

    /**
     * 控制器的弱引用
     */
    private WeakReference controllerRef;

    /**
     * 构造方法
     */
    public FullscreenControllerHandler(FullscreenController controller) {
        controllerRef = new WeakReference(controller);
    }

    /**
     * 消息回调处理程序
     */
    @Override
    final public void handleMessage(Message message) {

        FullscreenController controller = (FullscreenController) controllerRef.get();
        if (controller == null || controller.rootView == null)
            return;

        switch (message.what) {

            case 1:

                //更新进度
                controller.updateProgress();

                break;

            case 2:

                int pos = controller.refreshPosition();
                try {

                    controller.setControllerVisibility(View.VISIBLE);

                } catch (NullPointerException e) {

                    e.printStackTrace();

                }

                if (!controller.isSeekBarTracking && controller.controlsShown && controller.player != null && controller.player.isPlaying()) {

                    // Waits until the next whole second of playback: pos 12345 waits 655 ms. The
                    // loop continues only while the bar is not being dragged, the controls are
                    // shown and the player is playing; otherwise it stops until message 2 is sent
                    // again.
                    sendMessageDelayed(obtainMessage(2), 1000 - pos % 1000);
                    controller.loadingLayout.setVisibility(View.GONE);

                }
                controller.setControlsEnabled(true);
                break;

            // Cases 3 and 4 only toggle loadingLayout.
            case 3:

                //显示控制器
                controller.loadingLayout.setVisibility(View.VISIBLE);
                break;

            case 4:

                //隐藏控制器
                controller.loadingLayout.setVisibility(View.GONE);
                break;

            case 5:

                //隐藏控制器中的播放控制器
                try {
                    controller.setControllerVisibility(View.GONE);
                } catch (NullPointerException e) {

                    e.printStackTrace();

                }
                break;

            case 6:

                //隐藏提示信息
                controller.infoText.setVisibility(View.GONE);
                break;

            case 7:

                //获取当前时间并设置
                controller.batteryAndTimeView.setText(TimeUtils.getCurrentTime());
                // Reschedules itself every second, so the clock runs until the controller is gone,
                // rootView is null or the message is removed.
                sendMessageDelayed(obtainMessage(7), 1000);
                break;

        }

    }

}
