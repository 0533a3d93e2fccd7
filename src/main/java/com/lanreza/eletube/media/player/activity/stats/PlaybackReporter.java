/*
 * Sends playback analytics events for one playback whose kind is chosen by type, and for download
 * tasks it updates the matching task's error code, play count and play time. reportStart marks a
 * session as started and records the start time; reportEnd or reportFailure then reports it once,
 * because each clears started and returns early when it is already clear. Event names take a
 * family from type 0 through 6 plus a per-call suffix: none, _succ, _end or _fail. reportSuccess
 * does not check started. Callers set videoItem or videoTask, url and engine before reporting.
 */
package com.lanreza.eletube.media.player.activity.stats;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.model.NameValueList;
import com.lanreza.eletube.model.VideoItem;

public final class PlaybackReporter {
    /**
     * Read only for types 1 and 2; types 0 and 3 to 5 read videoTask instead, and type 6 reads
     * url.
     */
    public VideoItem videoItem;
    /**
     * Needed for every type except 6: all four report methods return early when it is null and
     * type is not 6.
     */
    public VideoTask videoTask;

    private String url;
    /**
     * Selects the event family by name: 0 local, 1 online, 2 livetv, 3 perplay, 4 sdcard, 5
     * sdcard_private, 6 external. Any other value logs nothing.
     */
    private int type = 0;
    private int engine = 0;
    /**
     * Player label attached to every event; it stays "system" unless setEngine receives 2.
     */
    private String playerName = "system";

    /**
     * Wall-clock start in milliseconds, set by reportStart. A value of 0 means it was never set
     * and makes the reported duration 0.
     */
    private long startTime;
    /**
     * Set by reportStart even when that method then returns early, so a later end or failure call
     * still clears it.
     */
    private boolean started = false;

    public PlaybackReporter(int type) {
        this.type = type;
    }

    /**
     * Logs the _succ event for the current type. It neither reads nor changes started, so it can
     * run outside a start and end pair.
     */
    public final void reportSuccess() {
        if (videoTask == null && type != 6) {
            return;
        }

        switch (type) {
            case 0: {
                // The local, perplay and sdcard cases log only when the task carries a video; the
                // guard above already ensures videoTask itself is set for these types.
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_local_succ",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                }

                break;
            }

            case 1: {
                if (videoItem != null) {
                    String fileInfo = videoItem.toFileInfoJsonString();
                    String videoInfo = videoItem.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_online_succ",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                }

                break;
            }

            case 2: {
                if (videoItem != null) {
                    // Live TV events send selected fields of the item as a name-value list instead
                    // of the JSON file and video info.
                    NameValueList values = videoItem.toNameValueList("category", "linkid", "position", "channelid");
                    Analytics.getInstance().log("player_livetv_succ", values, "player", playerName);
                }

                break;
            }

            case 3: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_perplay_succ",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                }

                break;
            }

            case 4: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_sdcard_succ",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                }

                break;
            }

            case 5: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_sdcard_private_succ",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                }

                break;
            }

            case 6: {
                // External playback logs only the url, which stays null until setUrl is called.
                Analytics.getInstance().log("aplayer_external_succ", "url", url, "player", playerName);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Only engine 2 changes the label. Other values leave playerName as it was, so a label set by
     * 2 is not reset by a later call.
     */
    public final void setEngine(int engine) {
        this.engine = engine;

        if (engine == 2) {
            playerName = "apollo";
        }
    }

    /**
     * Ends a started session once; a second call, or a call before reportStart, returns at once.
     */
    public final void reportEnd(long errorCode) {
        if (!started) {
            return;
        } else {
            started = false;
        }

        if (videoTask == null && type != 6) {
            return;
        }

        // Example: a start at 1,000,000 ms and an end at 1,045,000 ms gives 45,000 ms, while a
        // startTime of 0 gives 0 instead of the raw clock value.
        long timeElapsed = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;

        // The error code is narrowed to int and stored both on videoTask and on the task the
        // download client returns for its index; play count and play time are added only to the
        // returned task.
        if (videoTask != null) {
            videoTask.errorCode = (int) errorCode;
            VideoTask task = DownloadClient.getInstance().findTaskById(videoTask.index);
            if (task != null) {
                task.errorCode = (int) errorCode;
                task.video.addPalyCount();
                task.video.addPalyTime(timeElapsed);

                // For type 0 only, the task that was found is passed back to
                // DownloadClient.startTask after its counters are updated.
                if (type == 0) {
                    DownloadClient.getInstance().startTask(task);
                }
            }
        }

        // The end events carry the same fields as the start events plus the elapsed duration.
        switch (type) {
            case 0: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_local_end",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 1: {
                if (videoItem != null) {
                    String fileInfo = videoItem.toFileInfoJsonString();
                    String videoInfo = videoItem.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_online_end",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 2: {
                if (videoItem != null) {
                    NameValueList values = videoItem.toNameValueList("category", "linkid", "position", "channelid");
                    Analytics.getInstance().log("player_livetv_end", values,
                            "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 3: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_perplay_end",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 4: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_sdcard_end",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 5: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_sdcard_private_end",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 6: {
                Analytics.getInstance().log("aplayer_external_end",
                        "url", url, "duration", timeElapsed, "player", playerName);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Like reportEnd, this reports once per started session and adds errorInfo and the duration,
     * but it leaves the download tasks untouched.
     */
    public final void reportFailure(String errorInfo) {
        if (!started) {
            return;
        } else {
            started = false;
        }

        if (videoTask == null && type != 6) {
            return;
        }

        // Uses the same duration rule as reportEnd, so 0 is sent when reportStart never recorded a
        // time.
        long timeElapsed = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;

        switch (type) {
            case 0: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_local_fail",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "errorinfo", errorInfo, "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 1: {
                if (videoItem != null) {
                    String fileInfo = videoItem.toFileInfoJsonString();
                    String videoInfo = videoItem.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_online_fail",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "errorinfo", errorInfo, "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 2: {
                if (videoItem != null) {
                    NameValueList values = videoItem.toNameValueList("category", "linkid", "position", "channelid");
                    Analytics.getInstance().log("player_livetv_fail", values,
                            "errorinfo", errorInfo, "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 3: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_perplay_fail",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "errorinfo", errorInfo, "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 4: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_sdcard_fail",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "errorinfo", errorInfo, "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 5: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_sdcard_private_fail",
                            "videoinfo", videoInfo, "fileinfo", fileInfo,
                            "errorinfo", errorInfo, "duration", timeElapsed, "player", playerName);
                }

                break;
            }

            case 6: {
                Analytics.getInstance().log("aplayer_external_fail",
                        "url", url, "errorinfo", errorInfo, "duration", timeElapsed, "player", playerName);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Marks the session started before the null check, then records the start time and logs the
     * start event. For types 0 and 3 to 5 it also logs a playercc event carrying isCc.
     */
    public final void reportStart(boolean isCc) {
        started = true;
        if (videoTask == null && type != 6) {
            return;
        }

        startTime = System.currentTimeMillis();

        switch (type) {
            case 0: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_local",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                    Analytics.getInstance().log("playercc", "iscc", isCc);
                }

                break;
            }

            case 1: {
                if (videoItem != null) {
                    String fileInfo = videoItem.toFileInfoJsonString();
                    String videoInfo = videoItem.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_online",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                }

                break;
            }

            case 2: {
                if (videoItem != null) {
                    NameValueList values = videoItem.toNameValueList("category", "linkid", "position", "channelid");
                    Analytics.getInstance().log("player_livetv", values, "player", playerName);
                }

                break;
            }

            case 3: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_perplay",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                    Analytics.getInstance().log("playercc", "iscc", isCc);
                }

                break;
            }

            case 4: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_sdcard",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                    Analytics.getInstance().log("playercc", "iscc", isCc);
                }

                break;
            }

            case 5: {
                if (videoTask.video != null) {
                    String fileInfo = videoTask.video.toFileInfoJsonString();
                    String videoInfo = videoTask.video.toVideoinfoJsonString();
                    Analytics.getInstance().log("player_sdcard_private",
                            "videoinfo", videoInfo, "fileinfo", fileInfo, "player", playerName);
                    Analytics.getInstance().log("playercc", "iscc", isCc);
                }

                break;
            }

            case 6: {
                Analytics.getInstance().log("aplayer_external",
                        "url", url, "player", playerName);
                break;
            }

            default:
                break;
        }
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Changing type between start and end sends the end event to a different family than the start
     * event.
     */
    public final void setType(int type) {
        this.type = type;
    }

    public final boolean isPerPlay() {
        return type == 3;
    }
}
