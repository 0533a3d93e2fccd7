/*
 * Turns seek-bar drags into seeks. Changes made by the user are converted to milliseconds and
 * remembered, and a single seek goes to the host when the drag ends. While the drag lasts, the
 * seeking flag freezes refreshProgress and the message-2 loop is stopped.
 */
package com.lanreza.eletube.media.player.controller;

import android.widget.SeekBar;

final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    final DefaultController owner;
    int lastProgress;
    boolean seekChanged = false;

    SeekBarListener(DefaultController owner) {
        this.owner = owner;
        lastProgress = 0;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (owner.player != null && fromUser) {
            // For example, progress 250 on a 120000 ms video gives 30000 ms. Long arithmetic
            // prevents overflow.
            lastProgress = (int) ((long) owner.player.getTotalTime() * (long) progress / 1000L);
            seekChanged = true;
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (owner.player != null) {
            // An hour-long timeout keeps the controls up for the whole drag, and the seeking flag
            // stops refreshProgress from moving the thumb.
            owner.setMode(3600000);
            owner.seeking = true;
            owner.handler.removeMessages(2);
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (owner.player != null) {
            if (seekChanged) {
                owner.player.seekTo(lastProgress);
                seekChanged = false;
                if (owner.currentTimeText != null)
                    owner.currentTimeText.setText(owner.formatTime(lastProgress));
            }
            // The flag must be cleared before refreshProgress, which does nothing while it is set.
            // The following calls then restart the per-second loop with a five-second hide.
            owner.seeking = false;
            owner.refreshProgress();
            owner.updatePlayIcon();
            owner.setMode(5000);
            owner.controlsShown = true;
            owner.handler.sendEmptyMessage(2);
        }
    }

}
