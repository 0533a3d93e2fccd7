/*
 * Holds the state and helpers shared by the media controllers: view references, gesture flags and
 * levels, and the player they drive through PlayerHost. Subclasses supply showing, hiding and
 * refreshing. The helpers here format times, write volume through AudioManager, write screen
 * brightness to system settings and the window, and convert between milliseconds and the 0..1000
 * seek bar scale. initFormatter must run before formatTime or updateProgress, since both use the
 * shared formatter. player must be set before the position and progress helpers are called.
 */
package com.lanreza.eletube.media.player.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanreza.eletube.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Shared state and helpers for media controllers. Volume and brightness levels run 0..1000, and
 * the seek bar is per-mille of player.getTotalTime().
 */
public abstract class BaseMediaController {

    static final String TAG = BaseMediaController.class.getSimpleName();

    protected Context context = null;

    protected PlayerHost player = null;

    protected ImageView mBtnPlay = null;

    protected TextView infoText = null;

    protected SeekBar seekBar = null;

    protected TextView durationText = null;

    protected TextView currentTimeText = null;

    protected AudioManager audioManager = null;
    /**
     * maxVolume is the top of the stream's volume range and currentVolume is the last value
     * written by setVolume; getVolumePercent relates the two.
     */
    protected int maxVolume = 0;
    protected int currentVolume = 0;
    protected float downX = 0.00f;
    protected float downY = 0.00f;

    /**
     * Used by formatTime: the Formatter writes into formatBuilder, which formatTime empties on
     * each call.
     */
    protected StringBuilder formatBuilder = null;
    protected Formatter formatter = null;

    protected boolean isVolumeGesture = false;
    protected boolean isSeeking = false;
    protected boolean isBrightnessGesture = false;
    protected boolean locked = false;

    protected float seekLevel;
    protected float volumeLevel;

    /**
     * Pixel size read from the touch_seek_distance dimension in the constructor.
     */
    protected int touchSeekDistance;

    protected float durationMs;
    protected int screenHeight;
    protected float startBrightness;
    protected int brightness;

    protected int state = 0;

    protected int playState;
    protected int pendingState;

    /**
     * Last position passed to updateProgress; syncPosition seeks the player back to it.
     */
    protected long position;

    protected int screenWidth;

    /**
     * 构造方法
     */
    public BaseMediaController(Context context) {

        this.context = context;
        touchSeekDistance = context.getResources().getDimensionPixelSize(R.dimen
                .touch_seek_distance);

    }

    /**
     * Field initializers run before the constructor body, so this listener is built while context
     * is still null and touchSeekDistance is still 0.
     */
    protected View.OnTouchListener touchListener = new GestureTouchListener(this);

    /**
     * 显示视频控制器
     */
    protected abstract void showControls();

    protected abstract void hideControls();

    protected abstract int refreshPosition();

    protected abstract void updateControls();

    public abstract long getDuration();

    /**
     * 初始化Formatter
     */
    protected void initFormatter() {

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

    }

    /**
     * 供同包的手势监听器读取播放器时长
     */
    static long playerTimeOf(BaseMediaController controller) {
        // Lets same-package classes reach the private getPlayerTime.
        return controller.getPlayerTime();
    }

    /**
     * 进度计算所用的播放器时长
     */
    private long getPlayerTime() {
        return player.getTotalTime();
    }

    /**
     * 触摸拖动音量
     */
    protected final void showVoiceInfo(float vol) {
        // vol is on the 0..1000 scale, so 735 shows as "Voice:73%".
        infoText.setText("Voice:" + (int) (vol / 10.0f) + "%");
    }

    /**
     * 设置亮度
     *
     */
    protected final void showBrightness(int progress, int brightnessRatio) {
        // Any exception, such as a failed settings write or a context that is not an Activity,
        // ends the method quietly, so the info text may not update.
        try {
            this.brightness = progress;
            /**
             * 写入系统亮度设置
             */
            Settings.System.putInt(context.getContentResolver(), Settings.System
                    .SCREEN_BRIGHTNESS, progress);
            //获得当前屏幕亮度的值
            int tmpInt = Settings.System.getInt(context.getContentResolver(), Settings.System
                    .SCREEN_BRIGHTNESS, -1);
            //根据当前进度改变亮度
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            // The value read back is scaled to 0..1 for the window, so 128 gives about 0.502. A
            // read of -1 (setting missing) or 0 fails the range check and leaves the window's
            // brightness as it was.
            float temp = tmpInt / 255.0f;
            if (temp > 0 && temp <= 1) {
                lp.screenBrightness = temp;
            }
            ((Activity) context).getWindow().setAttributes(lp);
            //显示亮度百分比
            infoText.setText("Light:" + brightnessRatio + "%");
        } catch (Exception e) {
        }
    }

    protected final void updateProgress(int duration, long newposition) {
        this.position = newposition;
        int currentMS = (int) newposition;
        try {
            String currentTime = formatTime(currentMS);
            String durationTime = formatTime(duration);
            if (infoText != null) {
                infoText.setText(currentTime + "/" + durationTime);
            }
            if (currentTimeText != null) {
                currentTimeText.setText(currentTime);
            }
            // Maps the position onto the 0..1000 bar: 30000 of 120000 gives 250. A total time of 0
            // throws ArithmeticException, which the catch below prints, and the bar stays where it
            // was.
            long position = 1000L * newposition / getPlayerTime();
            this.seekBar.setProgress((int) position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置音量
     */
    protected final void setVolume(int currentVolume) {
        if (audioManager != null) {
            try {
                //设置当前音量，记住最后一个是0，该模式没有提示音
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                // currentVolume changes only after the AudioManager call returns without an
                // exception.
                this.currentVolume = currentVolume;
            } catch (Exception e) {
            }
        }
    }

    //更新播放状态
    protected void updateState() {

        if (player != null) {

            playState = player.getEngineType();
            // Engine types 0 and 2 both set state to 2; any other value leaves state as it was.
            if (playState == 0) {

                state = 2;

            } else if (playState == 2) {

                state = 2;

            }

        }

    }

    //格式化时间
    protected final String formatTime(int time) {
        // Truncates to whole seconds: 3725000 ms gives "1:02:05" and 65000 ms gives "01:05". Hours
        // have no padding and no upper bound.
        int totalSeconds = time / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to formatBuilder, so the builder is cleared first. toString copies the
        // text out, so this reset does not change strings returned earlier.
        formatBuilder.setLength(0);
        String str;

        if (hours > 0) {
            //格式化为00:00:00
            str = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            //格式化为00:00
            str = formatter.format("%02d:%02d", minutes, seconds).toString();
        }

        return str;
    }

    //获取音量百分比
    protected final float getVolumePercent() {
        // Returns a value on the 0..1000 scale: volume 5 of 15 gives about 333.3. A maxVolume of 0
        // gives 0 instead of dividing by zero.
        return maxVolume == 0 ? 0.0f : (currentVolume * 1000.0f) / maxVolume;
    }

    //获取亮度
    protected final int getBrightness() {
        // Returns the raw system brightness setting, or -1 when it is not set.
        return Settings.System.getInt(context.getContentResolver(), Settings.System
                .SCREEN_BRIGHTNESS, -1);
    }

    //获取当前播放的进度
    protected final long getPlayerPosition() {
        return player.getCurrentTime();
    }

    //获取播放百分比
    protected final int getProgressPermille() {
        // Example: 45000 ms into 180000 ms gives 250.
        int duration = player.getTotalTime();
        // -1 unless getTotalTime is positive. Otherwise it is 1000 * getCurrentTime /
        // getTotalTime in long math.
        return duration > 0 ?
                (int) (1000L * (long) player.getCurrentTime() / (long) duration) :
                -1;
    }

    //同步播放进度
    protected final void syncPosition() {
        player.getCurrentTime();
        // Seeks back to the position last passed to updateProgress, then refreshes the position
        // and the controls.
        player.seekTo((int) position);
        refreshPosition();
        long currentTime = position;
        updateControls();
    }

}
