/*
 * Connects the fullscreen seek bar to the player. A user drag becomes a target time, and the
 * periodic refresh is paused during the drag. On release the player seeks once and the refresh
 * loop starts again.
 */
package com.lanreza.eletube.media.player.controller;

import android.widget.SeekBar;

final class ControlSeekListener implements SeekBar.OnSeekBarChangeListener {
    final FullscreenController controller;
    /**
     * Target time in milliseconds from the last user move, and whether such a move happened since
     * the last release.
     */
    int progress;
    boolean progressChanged;

    ControlSeekListener(FullscreenController controller) {
        this.controller = controller;
        this.progress = 0;
        this.progressChanged = false;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (controller.player == null)
            return;

        if (fromUser) {
            int duration = controller.player.getTotalTime();
            // The bar is 0..1000 per-mille of player.getTotalTime(), using long math: 500 of
            // 600000 gives 300000.
            this.progress = (int) ((duration * (long) progress) / 1000L);
            this.progressChanged = true;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (controller.player == null)
            return;

        // isSeekBarTracking and removing message 2 stop the refresh loop from moving the thumb during a
        // drag. The mode goes back to 5000 on release.
        controller.setMode(0x36ee80);
        controller.isSeekBarTracking = true;
        controller.handler.removeMessages(2);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (controller.player == null)
            return;

        controller.player.getCurrentTime();
        // Seeks only if the user moved the thumb, so a tap without movement leaves playback where
        // it is.
        if (progressChanged) {
            controller.player.seekTo(this.progress);
            this.progressChanged = false;
            if ( controller.currentTimeText != null){
                controller.currentTimeText.setText( controller.formatTime(this.progress));
            }
        }
        controller.updateControls();
        controller.isSeekBarTracking = false;
        controller.refreshPosition();
        controller.updatePlayButton();
        controller.setMode(5000);
        controller.controlsShown = true;
        // Message 2 restarts the position refresh in FullscreenControllerHandler. That refresh
        // reschedules itself only while the bar is not being tracked, the controls are shown and
        // the player is playing, so the flags above are set first for that check.
        controller.handler.sendEmptyMessage(2);
    }
}
