/*
 * Reads and writes the drag state held on a BaseMediaController, turning one drag into one
 * adjustment. A down records an anchor point. The first move that travels touchSeekDistance picks
 * brightness or volume for a vertical drag (left or right half) or seeking for a horizontal one.
 * Each later move turns the distance from the anchor into a change on a 0..1000 scale, applies it
 * and usually moves the anchor to the finger. Up or cancel ends the gesture.
 */
package com.lanreza.eletube.media.player.controller;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanreza.eletube.media.player.util.DisplayUtil;

/**
 * Turns drags on the player into brightness, volume and seek changes; at most one of
 * isBrightnessGesture, isVolumeGesture or isSeeking is set per gesture.
 */
final class GestureTouchListener implements View.OnTouchListener {
    /**
     * Controller that holds all gesture state: the anchor point, the active-gesture flags, the
     * levels and the screen sizes. This listener stores nothing of its own.
     */
    final BaseMediaController control;

    GestureTouchListener(BaseMediaController baseMediaController) {
        this.control = baseMediaController;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // A down hides the controls and sets the anchor that each later move is measured from.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.control.hideControls();
            this.control.downX = motionEvent.getX();
            this.control.downY = motionEvent.getY();
        }
        // ACTION_MOVE only acts when the controls are not locked.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !this.control.locked) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            float deltaX = x - this.control.downX;
            float deltaY = y - this.control.downY;
            float absDeltaX = Math.abs(deltaX);
            float absDeltaY = Math.abs(deltaY);
            // Device-scale result of the brightness or volume branch: 0..255 for brightness,
            // 0..maxVolume for volume.
            int value = 0;
            // vertical swipe on the left half: brightness
            if (this.control.isBrightnessGesture) {
                // Maps the move to a 0..1000 scale where a swipe of screenHeight pixels covers
                // the full range; for a height of 2000, dy 100 gives step 50.
                float step = (absDeltaY * 1000.0f) / ((float) this.control.screenHeight);
                // Screen y grows downward, so dragging down (positive deltaY) lowers the level and
                // dragging up raises it.
                if (deltaY > 0.0f) {
                    this.control.startBrightness -= step;
                } else {
                    this.control.startBrightness += step;
                }
                // Scales the 0..1000 level to 0..255; level 500 gives 127 after truncation.
                int newBrightness = (int) ((this.control.startBrightness * 255.0f) / 1000.0f);
                // Outside 0..255 the anchor jumps to the finger, so the next move is measured from
                // here.
                if (newBrightness < 0 || newBrightness > 255) {
                    this.control.downY = y;
                }
                // The level is clamped to 0..1000, and value is pinned to 0 or 255 to match.
                if (this.control.startBrightness < 0.0f) {
                    this.control.startBrightness = 0.0f;
                    value = 0;
                } else {
                    value = newBrightness;
                }
                if (this.control.startBrightness > 1000.0f) {
                    this.control.startBrightness = 1000.0f;
                    value = 255;
                }
                // The new value is applied only when it has not moved against the drag compared
                // with control.brightness. Applying it also re-anchors, so the next step counts
                // only new travel.
                if (deltaY > 0.0f) {
                    if (value <= this.control.brightness) {
                        this.control.downY = y;
                        // The second argument is the level as a percentage; level 730 shows 73.
                        this.control.showBrightness(value, (int) (this.control.startBrightness / 10.0f));
                    }
                } else if (value >= this.control.brightness) {
                    this.control.downY = y;
                    this.control.showBrightness(value, (int) (this.control.startBrightness / 10.0f));
                }
            }
            // vertical swipe on the right half: volume
            if (this.control.isVolumeGesture) {
                float step = (absDeltaY * 1000.0f) / ((float) this.control.screenHeight);
                // Same direction rule as brightness: dragging down lowers volumeLevel.
                if (deltaY > 0.0f) {
                    this.control.volumeLevel -= step;
                } else {
                    this.control.volumeLevel += step;
                }
                // For maxVolume 15, volumeLevel 600 gives volume 9.
                int newVolume = (int) ((this.control.volumeLevel * ((float) this.control.maxVolume)) / 1000.0f);
                if (newVolume < 0 || newVolume > this.control.maxVolume) {
                    this.control.downY = y;
                }
                // Clamped like brightness, with value pinned to 0 or maxVolume.
                if (this.control.volumeLevel < 0.0f) {
                    this.control.volumeLevel = 0.0f;
                    value = 0;
                } else {
                    value = newVolume;
                }
                if (this.control.volumeLevel > 1000.0f) {
                    this.control.volumeLevel = 1000.0f;
                    value = this.control.maxVolume;
                }
                // Only a value that has not moved against the drag, compared with currentVolume,
                // is sent to setVolume and shown, and sending it also re-anchors.
                if (deltaY > 0.0f) {
                    if (value <= this.control.currentVolume) {
                        this.control.downY = y;
                        this.control.setVolume(value);
                        this.control.showVoiceInfo(this.control.volumeLevel);
                    }
                } else if (value >= this.control.currentVolume) {
                    this.control.downY = y;
                    this.control.setVolume(value);
                    this.control.showVoiceInfo(this.control.volumeLevel);
                }
            }
            // horizontal swipe: seek
            if (this.control.isSeeking) {
                // Horizontal scale: a swipe across screenWidth pixels, the whole screen width,
                // covers the whole duration.
                float step = (absDeltaX * 1000.0f) / ((float) this.control.screenWidth);
                // Dragging right moves forward; dragging left moves back.
                if (deltaX > 0.0f) {
                    this.control.seekLevel += step;
                } else {
                    this.control.seekLevel -= step;
                }
                // seekLevel is a 0..1000 fraction of durationMs; for 120000 and level 250 this gives
                // 30000.
                long newPosition = (long) ((this.control.durationMs * this.control.seekLevel) / 1000.0f);
                // At either end the anchor follows the finger, and the position is pinned to 0 or
                // durationMs below.
                if (newPosition <= 0 || newPosition >= this.control.durationMs) {
                    this.control.downX = x;
                }
                if (newPosition <= 0) {
                    newPosition = 0;
                    this.control.seekLevel = 0.0f;
                }
                if (newPosition >= this.control.durationMs) {
                    newPosition = (long) this.control.durationMs;
                    this.control.seekLevel = 1000.0f;
                }
                // A position that has not moved against the drag, compared with control.position,
                // updates the progress display and re-anchors.
                if (deltaX > 0.0f) {
                    if (newPosition >= this.control.position) {
                        this.control.downX = x;
                        // durationMs is cast to int for updateProgress, while newPosition stays a
                        // long.
                        this.control.updateProgress((int) this.control.durationMs, newPosition);
                    }
                } else if (newPosition <= this.control.position) {
                    this.control.downX = x;
                    this.control.updateProgress((int) this.control.durationMs, newPosition);
                }
            }
            // A new gesture starts only when none is active and the drag has reached
            // touchSeekDistance on either axis. With a distance of 20, a move of 5 across and 30
            // down qualifies and, being mostly vertical, becomes brightness or volume.
            if (!(this.control.isBrightnessGesture || this.control.isVolumeGesture || this.control.isSeeking || (absDeltaY < this.control.touchSeekDistance && absDeltaX < this.control.touchSeekDistance))) {
                if (!this.control.locked) {
                    // Ties count as vertical.
                    if (absDeltaY >= absDeltaX) {
                        // Screen sizes are read once, while still 0, because the step formulas
                        // above divide by them.
                        if (this.control.screenHeight == 0) {
                            this.control.screenHeight = DisplayUtil.getScreenHeight(this.control.context);
                        }
                        if (this.control.screenWidth == 0) {
                            this.control.screenWidth = DisplayUtil.getScreenWidth(this.control.context);
                        }
                        // downX still holds the down point here, so the starting side decides: on
                        // a 1080-wide screen, a drag starting at x 540 or less is brightness.
                        if (this.control.downX <= ((float) (this.control.screenWidth / 2))) {
                            this.control.isBrightnessGesture = true;
                            int brightness = this.control.getBrightness();
                            // Integer math turns 0..255 brightness into the 0..1000 level;
                            // brightness 128 gives 501.
                            this.control.startBrightness = (float) ((brightness * 1000) / 255);
                            this.control.showBrightness(brightness, (int) (this.control.startBrightness / 10.0f));
                        } else {
                            this.control.isVolumeGesture = true;
                            this.control.volumeLevel = this.control.getVolumePercent();
                            this.control.showVoiceInfo(this.control.volumeLevel);
                        }
                        this.control.infoText.setVisibility(View.VISIBLE);
                    } else {
                        Log.i(BaseMediaController.TAG, "ACTION_DOWN absX > absY");
                        if (this.control.screenWidth == 0) {
                            this.control.screenWidth = DisplayUtil.getScreenWidth(this.control.context);
                        }
                        // Seeking needs getProgressPermille() other than -1 and pendingState not 3 or
                        // 2; otherwise the horizontal drag is ignored.
                        if (this.control.getProgressPermille() != -1 && this.control.pendingState != 3 && this.control.pendingState != 2) {
                            this.control.isSeeking = true;
                            this.control.seekLevel = this.control.getProgressPermille();
                            // The duration is captured once per gesture and reused by every seek
                            // move.
                            this.control.durationMs = (float) this.control.getDuration();
                            this.control.updateProgress((int) this.control.durationMs, this.control.getPlayerPosition());
                            this.control.infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    // The player's own controls are shown while a gesture runs; a committed seek
                    // hides them again on up.
                    if (this.control.player != null) {
                        this.control.player.showControls();
                    }
                    // Re-anchoring at the current point makes the first step of the new gesture
                    // measure from here, not from the original down.
                    this.control.downX = x;
                    this.control.downY = y;
                }
            }
        }
        // ACTION_UP or ACTION_CANCEL ends any gesture; only an up commits a seek.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (this.control.isSeeking && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.control.syncPosition();
                this.control.showControls();
                if (this.control.player != null) {
                    this.control.player.hideControls();
                }
            }
            // All three flags are cleared so the next drag picks its gesture anew.
            this.control.isBrightnessGesture = false;
            this.control.isVolumeGesture = false;
            this.control.isSeeking = false;
            this.control.infoText.setVisibility(View.GONE);
        }
        // Returns true for every event, so the view keeps delivering the rest of the gesture to
        // this listener.
        return true;
    }
}
