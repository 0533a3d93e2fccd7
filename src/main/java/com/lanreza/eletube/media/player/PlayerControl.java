/*
 * Declares screen mode, closing with a code, playing a task by type, and queries on the current
 * video.
 */
package com.lanreza.eletube.media.player;

import com.lanreza.eletube.download.VideoTask;

public interface PlayerControl {
    void applyScreenMode();

    void requestClose(int code);

    void playTask(int type, VideoTask task);

    int getVideoType();

    int getTaskId();

    boolean hasSubtitle();

    boolean isAutoPlay();
}
