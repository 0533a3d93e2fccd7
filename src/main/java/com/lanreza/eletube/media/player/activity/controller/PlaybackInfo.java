/*
 * Gives a view of the current source: URL, title, subtitle, capability flags, positions and IDs.
 * Two calls switch what plays: playing a given task, or stepping relative to the current one.
 */
package com.lanreza.eletube.media.player.activity.controller;

import com.lanreza.eletube.download.VideoTask;

public interface PlaybackInfo {
    String getSourceType();
    String getUrl();
    String getTitle();
    String getSubtitlePath();
    boolean hasSubtitle();
    boolean isStreamSource();
    boolean isSeekable();
    boolean isCanDownload();
    boolean isShowProgress();
    boolean isFinished();
    boolean isCanShare();
    int getInvalidId();
    int getBufferedPosition();
    int getTaskId();
    int getPosition();
    int getVideoType();

    void playTask(int type, VideoTask data);
    void playRelative(int step);
}
