/*
 * Handles the touch stream for VideoPlayerControl. ACTION_DOWN resets the gesture state and
 * records the start point. ACTION_MOVE either applies the active gesture or picks one once the
 * drag passes touchSlop, and ACTION_UP commits a seek. Each gesture keeps a 0..1000 level on the
 * controller, converts it to screen brightness, stream volume or milliseconds, and pushes it
 * through VideoPlayerControl's static helpers. downX and downY move forward after each applied
 * step, so each move is measured from the last point that took effect.
 */
package com.lanreza.eletube.media.player.controller;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanreza.eletube.media.player.util.DisplayUtil;

/**
 * Turns a one-finger drag into a brightness, volume or seek gesture on the shared
 * VideoPlayerControl. The gesture is picked once per touch and stays until ACTION_UP or
 * ACTION_CANCEL.
 */
final class TouchGestureListener implements View.OnTouchListener {

    final VideoPlayerControl controller;

    TouchGestureListener(VideoPlayerControl controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        Log.i(VideoPlayerControl.TAG, "onTouch event = " + event.getAction());

        //手指按下屏幕的时候，重置手势状态并记录按下的坐标
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            VideoPlayerControl.resetGestureState(controller);

            /**
             * 更新按下的坐标
             */
            controller.downX = event.getX();
            controller.downY = event.getY();

        }

        //手指移动的时候，指定是哪一种手势，并调用相应的手势事件，从而改变播放器的状态或者说进度、声音...
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            float curX = event.getX();
            float curY = event.getY();

            float diffX = curX - controller.downX;
            float diffY = curY - controller.downY;

            float absX = Math.abs(diffX);
            float absY = Math.abs(diffY);

            // These gesture blocks run before the pick step below. On the move that picks a
            // gesture nothing is adjusted yet; the first change comes on the next move.
            if (controller.isBrightnessGesture) {

                // 亮度
                float degree = absY * 1000 / controller.screenHeight;
                if (diffY > 0.0f) {
                    controller.brightnessLevel -= degree;
                } else {
                    controller.brightnessLevel += degree;
                }
                // Level 500 maps to screen brightness 127. When out of range, downY is reset so
                // the next move is measured from here. The level is then clamped to 0..1000 and
                // the value to 0..255.
                int screenBrightness = (int) (controller.brightnessLevel * 255 / 1000.0f);
                if (screenBrightness < 0 || screenBrightness > 255) {
                    controller.downY = curY;
                }
                // 校正
                if (controller.brightnessLevel < 0) {
                    screenBrightness = 0;
                    controller.brightnessLevel = 0;
                }
                if (controller.brightnessLevel > 1000) {
                    screenBrightness = 255;
                    controller.brightnessLevel = 1000;
                }
                // A step is applied only when it moves the right way from currentBrightness:
                // dragging down needs a value no higher, dragging up a value no lower. Otherwise
                // downY is kept, so the next move's delta is measured from the older point.
                if (diffY > 0) {
                    if (screenBrightness > controller.currentBrightness) {
                        // 不操作
                    } else {
                        controller.downY = curY;
                        VideoPlayerControl.showBrightness(controller, screenBrightness, (int) (controller.brightnessLevel / 10.0f));
                    }
                } else {
                    if (screenBrightness < controller.currentBrightness) {
                        // 不操作
                    } else {
                        controller.downY = curY;
                        VideoPlayerControl.showBrightness(controller, screenBrightness, (int) (controller.brightnessLevel / 10.0f));
                    }
                }
            }

            if (controller.isVolumeGesture) {

                // 音量
                float voiceDegree = 1 * absY * 1000 / controller.screenHeight;
                if (diffY > 0.0f) {
                    controller.volumeLevel -= voiceDegree;
                } else {
                    controller.volumeLevel += voiceDegree;
                }
                int volume = (int) (controller.volumeLevel * controller.maxVolume / 1000.0f);
                if (volume < 0 || volume > controller.maxVolume) {
                    controller.downY = curY;
                }
                // 校正
                if (controller.volumeLevel < 0) {
                    volume = 0;
                    controller.volumeLevel = 0;
                }
                if (controller.volumeLevel > 1000) {
                    volume = controller.maxVolume;
                    controller.volumeLevel = 1000;
                }
                // Dragging down applies only a volume at or below currentVolume, and dragging up
                // only one at or above it. An applied step sets the volume and shows the level.
                if (diffY > 0) {
                    if (volume > controller.currentVolume) {
                        // 不操作
                    } else {
                        controller.downY = curY;
                        VideoPlayerControl.setVolume(controller, volume);
                        VideoPlayerControl.showVolumeInfo(controller, controller.volumeLevel);
                    }
                } else {
                    if (volume < controller.currentVolume) {
                        // 不操作
                    } else {
                        controller.downY = curY;
                        VideoPlayerControl.setVolume(controller, volume);
                        VideoPlayerControl.showVolumeInfo(controller, controller.volumeLevel);
                    }
                }
            }

            if (controller.isSeekGesture) {

                // 进度
                float X = absX * 1000 / controller.screenWidth;
                if (diffX > 0.0f) {
                    controller.seekLevel += X;
                } else {
                    controller.seekLevel -= X;
                }
                // seekLevel 250 of a 600000 ms duration gives 150000 ms. At either end downX is
                // reset and the value is clamped to 0..durationMs, with seekLevel set to 0 or
                // 1000.
                long seek = (long) (controller.durationMs * controller.seekLevel / 1000.0f);
                if (seek <= 0 || seek >= controller.durationMs) {
                    controller.downX = curX;
                }
                // 校正
                if (seek <= 0) {
                    seek = 0;
                    controller.seekLevel = 0;
                }
                if (seek >= controller.durationMs) {
                    seek = (long) controller.durationMs;
                    controller.seekLevel = 1000;
                }
                // Only a preview is shown here, and only when the time is on the drag's side of
                // seekStartMs. The seek itself is left to commitSeek on ACTION_UP.
                if (diffX > 0) {
                    if (seek >= controller.seekStartMs) {
                        controller.downX = curX;
                        VideoPlayerControl.showSeekProgress(controller, (int) controller.durationMs, seek);
                    }
                } else {
                    if (seek <= controller.seekStartMs) {
                        controller.downX = curX;
                        VideoPlayerControl.showSeekProgress(controller, (int) controller.durationMs, seek);
                    }
                }
            }

            //判断是否是手势范围内的触碰
            if (!controller.isBrightnessGesture && !controller.isVolumeGesture && !controller.isSeekGesture
                    && (absY >= controller.touchSlop || absX >= controller.touchSlop)) {

                /**
                 * 是垂直方向的滑动
                 */
                if (absY >= absX) {

                    //初始化数据
                    if (controller.screenHeight == 0) {

                        // The screen size is fetched once and cached on the controller. Both sizes
                        // are needed: height for the vertical scale and width for the left-half
                        // test below.
                        controller.screenHeight = DisplayUtil.getScreenHeight(controller.context);

                    }

                    if (controller.screenWidth == 0) {

                        controller.screenWidth = DisplayUtil.getScreenWidth(controller.context);

                    }

                    // A drag starting on the left half, including exactly the middle, controls
                    // brightness; the right half controls volume.
                    if (controller.downX <= controller.screenWidth / 2) {

                        /**
                         * 初始化亮度
                         */

                        // 计算出亮度的大小
                        controller.isBrightnessGesture = true;

                        int currentBrightness = VideoPlayerControl.getBrightnessLevel(controller);
                        // Integer math: brightness 128 gives level 501, and 255 gives 1000.
                        controller.brightnessLevel = currentBrightness * 1000 / 255;
                        VideoPlayerControl.showBrightness(controller, currentBrightness, (int) (controller.brightnessLevel / 10.0f));

                    } else {

                        /**
                         * 初始化音量
                         */

                        // 计算出音量大小
                        controller.isVolumeGesture = true;

                        controller.volumeLevel = VideoPlayerControl.getVolumeProgress(controller);

                        VideoPlayerControl.showVolumeInfo(controller, controller.volumeLevel);

                    }
                    // The overlay is shown for either vertical gesture, but for a horizontal one
                    // only when a seek gesture is picked.
                    controller.gestureOverlay.setVisibility(View.VISIBLE);

                } else {

                    Log.i(VideoPlayerControl.TAG, "ACTION_DOWN absX > absY");

                    /**
                     * 是水平方向的滑动
                     */
                    if (controller.screenWidth == 0) {

                        controller.screenWidth = DisplayUtil.getScreenWidth(controller.context);

                    }

                    //计算出初始化之后的seekbar的进度
                    int seek = VideoPlayerControl.getSeekProgress(controller);

                    // On -1 no flag is set, so the next move runs the pick step again.
                    if (seek != -1) {

                        controller.isSeekGesture = true;
                        controller.seekLevel = VideoPlayerControl.getSeekProgress(controller);
                        // durationMs is read once per gesture here and reused by every later move.
                        controller.durationMs = controller.getDuration();
                        VideoPlayerControl.showSeekProgress(controller, (int) controller.durationMs, VideoPlayerControl
                                .getCurrentPosition(controller));

                        controller.gestureOverlay.setVisibility(View.VISIBLE);

                    }

                }

                // showControls runs on every move that reaches the pick step, even when no gesture
                // was picked.
                if (controller.host != null) {

                    controller.host.showControls();

                }

                // The start point moves to the current point, so the distance travelled before
                // this move, including the touchSlop margin, is never applied as a step.
                controller.downX = curX;
                controller.downY = curY;

            }

        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            //如果当前手势是SEEK手势，则改变SEEK进度
            if (controller.isSeekGesture && event.getAction() == MotionEvent.ACTION_UP) {

                // Only ACTION_UP commits; ACTION_CANCEL drops a seek preview without seeking.
                VideoPlayerControl.commitSeek(controller);
                controller.refreshUi();

                if (controller.host != null) {

                    controller.host.hideControls();

                }

            }

            // ACTION_UP or ACTION_CANCEL clears the gesture flags and hides the overlay.
            controller.isBrightnessGesture = false;
            controller.isVolumeGesture = false;
            controller.isSeekGesture = false;
            controller.gestureOverlay.setVisibility(View.GONE);

        }

        // Returning true keeps this view receiving the rest of the touch stream after ACTION_DOWN.
        return true;

    }
}
