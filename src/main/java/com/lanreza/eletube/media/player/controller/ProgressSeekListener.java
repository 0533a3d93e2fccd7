/*
 * Connects VideoPlayerControl's seek bar to its host. A user drag becomes a target time, and the
 * refresh loop pauses while dragging. On release the host seeks once and the loop restarts.
 */
package com.lanreza.eletube.media.player.controller;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final VideoPlayerControl controller;

    /**
     * Target time in milliseconds from the last user move, and whether such a move happened since
     * the last release.
     */
    int progress;
    boolean progressChanged;

    ProgressSeekListener(VideoPlayerControl controller) {
        this.controller = controller;
        this.progress = 0;
        this.progressChanged = false;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean flag) {
        if (controller.host == null)
            return;
        if (flag) {
            // The bar runs 0..1000 as per-mille of host.getTotalTime(): 250 of 200000 gives
            // 50000. Long math keeps the product from overflowing int.
            progress = (int) ((controller.host.getTotalTime() * (long) i) / 1000L);
            progressChanged = true;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (controller.host == null)
            return;
        controller.setControllerTimeout(0x36ee80);
        controller.isSeeking = true;
        controller.handler.removeMessages(2);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (controller.host == null)
            return;
        // A touch with no movement skips the seek.
        if (progressChanged) {
            controller.host.seekTo(progress);
            progressChanged = false;
            if (controller.seekTimeText != null)
                controller.seekTimeText.setText(controller.formatTime(progress));
        }
        controller.isSeeking = false;
        controller.getPosition();
        controller.refresh();
        controller.setControllerTimeout(5000);
        VideoPlayerControl.resumeAfterSeek(controller);
        // Message 2 restarts the refresh in VideoPlayerControlHandler, which reschedules only
        // while isSeeking is false, playing is set and the host is playing.
        controller.handler.sendEmptyMessage(2);
    }
}
