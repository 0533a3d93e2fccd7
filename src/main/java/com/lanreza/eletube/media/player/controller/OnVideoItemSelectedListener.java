/*
 * Receives the video chosen from a video list, together with the type value the list was opened
 * with.
 */
package com.lanreza.eletube.media.player.controller;

import com.lanreza.eletube.download.VideoTask;

public interface OnVideoItemSelectedListener {
    public void onVideoSelected(int screenMode, VideoTask video);
}
