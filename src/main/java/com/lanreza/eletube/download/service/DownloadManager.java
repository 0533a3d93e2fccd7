/*
 * Runs downloads inside the service process and answers the calls the proxy sends. Tasks live in
 * two persistent stores, active and finished. The constructor splits them, sets the id counter to
 * the highest index and turns each DOWNLOADING or PENDING task into PAUSE, so nothing resumes by
 * itself after a restart. Most calls that change tasks end with postUpdate, which queues
 * tryStartDownloads on the main handler. That pass fills free slots up to the concurrency limit,
 * and running jobs report back through onTaskProgress and onDownloadFinished, which frees the slot
 * and queues another pass. A daemon timer also checks every 30 s whether to retry timed-out
 * failures.
 */
package com.lanreza.eletube.download.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.model.NameValueList;
import com.lanreza.eletube.utils.FileNameUtils;
import com.lanreza.eletube.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

final class DownloadManager extends DownloadManagerBase {
    /**
     * Created when the class initializes, so it posts to the looper of the thread that first loads
     * the class; every scheduling pass runs there.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Running DownloadJob instances, one per active task; its size is what the concurrency limit
     * is compared against.
     */
    List downloaders = new ArrayList();
    int maxConcurrent = 2;
    /**
     * Tasks finished since the foreground notification last stopped; reset to 0 when no work is
     * left, and sent as the "completed" extra.
     */
    private int completedCount = 0;
    Context context;
    TaskStore doneList;
    TaskStore taskList;
    /**
     * Highest task index handed out so far; new ids come from pre-incrementing it.
     */
    private int taskIdCounter;
    DownloadNotifier notifier;
    Timer timer;

    DownloadManager(Context context) {
        this.context = context;
        this.doneList = new TaskStore(context, "vlDone");
        this.taskList = new TaskStore(context, "vl");
        // Walks from the last index down, so removing a DONE task does not shift the entries still
        // to be visited; a task left DONE in the active store moves to the finished one.
        for (int i = this.taskList.size() - 1; i >= 0; i--) {
            MTVideoTask task = (MTVideoTask) this.taskList.get(i);
            if (task.status == TaskStatus.DONE) {
                this.doneList.addTask(task);
                this.taskList.removeTask(task);
            }
        }
        // Both stores are scanned because ids are unique across them: with indices 3 and 7 in use,
        // the next new task gets 8.
        for (MTVideoTask task : (Iterable<MTVideoTask>) this.doneList) {
            if (task.index > this.taskIdCounter) {
                this.taskIdCounter = task.index;
            }
        }
        for (MTVideoTask task : (Iterable<MTVideoTask>) this.taskList) {
            if (task.index > this.taskIdCounter) {
                this.taskIdCounter = task.index;
            }
        }
        // No job survives the restart, so a task that was running or queued is shown as paused and
        // waits for startTask.
        for (MTVideoTask task : (Iterable<MTVideoTask>) this.taskList) {
            if (task.status == TaskStatus.DOWNLOADING) {
                task.status = TaskStatus.PAUSE;
            }
            if (task.status == TaskStatus.PENDING) {
                task.status = TaskStatus.PAUSE;
            }
        }
        this.notifier = new DownloadNotifier(context);
        this.timer = new Timer(true);
        // First check after 30000 ms, then every 30000 ms, on the timer's daemon thread.
        this.timer.schedule(new PeriodicCheckTask(this), 30000, 30000);
    }

    /**
     * Searches the finished store first, then the active one; returns null for an unknown id, and
     * every caller then ignores the request.
     */
    private MTVideoTask findTaskById(int id) {
        for (MTVideoTask task : (Iterable<MTVideoTask>) this.doneList) {
            if (task.index == id) {
                return task;
            }
        }
        for (MTVideoTask task : (Iterable<MTVideoTask>) this.taskList) {
            if (task.index == id) {
                return task;
            }
        }
        return null;
    }

    synchronized void tryStartDownloads(boolean  ignoreTimeout) {
        // Values outside 1 to 4 fall back to 2: 0 gives 2, 5 gives 2, and 3 stays 3.
        this.maxConcurrent = AppConfig.getInt("@dtc");
        if (this.maxConcurrent <= 0 || this.maxConcurrent > 4) {
            this.maxConcurrent = 2;
        }
        // Each turn starts one task; the chosen task then has a job and is not picked again, so
        // the loop ends once slots are full or no candidate is left.
        while (this.downloaders.size() < this.maxConcurrent) {
            MTVideoTask oldestTask = null;
            for (MTVideoTask task : (Iterable<MTVideoTask>) this.taskList) {
                if (findDownloader(task) == null) {
                    // The flag selects what to start: false takes PENDING tasks, true takes
                    // FAILURE tasks whose video reports a timeout. Among candidates the one with
                    // the oldest last download time wins, and because of >= a later task wins a
                    // tie.
                    if (!ignoreTimeout) {
                        if (task.status == TaskStatus.PENDING && (oldestTask == null || oldestTask.video.getLastDownloadTime() >= task.video.getLastDownloadTime())) {
                            oldestTask = task;
                        }
                    } else if (task.status == TaskStatus.FAILURE && task.video.isTimeOut() && (oldestTask == null || oldestTask.video.getLastDownloadTime() >= task.video.getLastDownloadTime())) {
                        oldestTask = task;
                    }
                }
            }
            if (oldestTask == null) {
                break;
            }
            DownloadJob downloader;
            // Playlist videos need the segment-based job; everything else uses the plain
            // DownloadJob.
            if (oldestTask.video.isM3U8()) {
                downloader = new M3u8DownloadTask(this, oldestTask);
            } else {
                downloader = new DownloadJob(this, oldestTask);
            }
            oldestTask.status = TaskStatus.DOWNLOADING;
            Log.w("DownloadClient", "tryNextN:url:" + oldestTask.video.getUrl());
            // Stamping the time here moves this task to the back of the order for its next start.
            oldestTask.video.updateLastDownloadTime();
            this.taskList.updateTask(oldestTask);
            downloader.start();
            this.downloaders.add(downloader);
            if (this.notifier != null) {
                this.notifier.onTaskStart(oldestTask);
            }
        }
        if (this.downloaders.size() == 0 && this.notifier != null) {
            this.notifier.initManager();
        }
        // Counts work still waiting of either kind, pending or timed-out failure, to decide
        // whether the service may leave foreground.
        int toDownload = 0;
        for (MTVideoTask task : (Iterable<MTVideoTask>) this.taskList) {
            if (findDownloader(task) == null) {
                if (task.status == TaskStatus.PENDING) {
                    toDownload++;
                }
                if (task.status == TaskStatus.FAILURE && task.video.isTimeOut()) {
                    toDownload++;
                }
            }
        }
        boolean noDownloading = this.downloaders.size() == 0 && toDownload == 0;
        // Only a normal pass stops the foreground service; a timed-out retry pass that finds
        // nothing goes to updateNotification, which sends nothing when no task is DOWNLOADING or
        // PENDING.
        if (noDownloading && !ignoreTimeout) {
            onNoTask();
            try {
                this.completedCount = 0;
                Intent intent = new Intent(this.context, DownloadService.class);
                intent.setAction("ACTION_STOP_FOREGROUND");
                this.context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateNotification();
        }
    }

    /**
     * Matches by object identity, so the task must be the same instance held in taskList, not a
     * copy received from a client.
     */
    private DownloadJob findDownloader(MTVideoTask task) {
        for (DownloadJob r : (Iterable<DownloadJob>) this.downloaders) {
            if (r.getTask() == task) {
                return r;
            }
        }
        return null;
    }

    void postUpdate(boolean ignoreTimeout) {
        // The pass runs later on the main handler's thread, never inside the caller; being
        // synchronized, it waits for the lock if another call still holds it.
        mainHandler.post(new TryNextRunnable(this, ignoreTimeout));
    }

    /**
     * Saves a size or thread split that a job learned from the server (thread_count, only_200).
     */
    void updateTask(MTVideoTask task) {
        this.taskList.updateTask(task);
    }

    private int nextTaskId() {
        // Pre-increment: with the counter at 0, the first id is 1.
        this.taskIdCounter++;
        return this.taskIdCounter;
    }

    private void updateNotification() {
        try {
            int downloadingCount = 0;
            for (MTVideoTask task : (Iterable<MTVideoTask>) this.taskList) {
                // PENDING tasks count too, so the notification includes queued work; when the
                // count is 0 no intent is sent.
                if (task.status == TaskStatus.DOWNLOADING || task.status == TaskStatus.PENDING) {
                    downloadingCount++;
                }
            }
            if (downloadingCount != 0) {
                Intent intent = new Intent(this.context, DownloadService.class);
                intent.setAction("ACTION_START_FOREGROUND");
                intent.putExtra("downloading", downloadingCount);
                intent.putExtra("completed", this.completedCount);
                this.context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final synchronized void startTask(VideoTask task, boolean resetParts) {
        // Looks the task up by index, so the service's own instance is changed, never the parceled
        // copy.
        MTVideoTask mtt = findTaskById(task.index);
        if (mtt != null) {
            mtt.status = TaskStatus.PENDING;
            if (resetParts) {
                mtt.resetSegments();
            }
            this.taskList.updateTask(mtt);
            // Setting PENDING starts nothing by itself; the queued pass picks the task up once a
            // slot is free.
            postUpdate(false);
        }
    }

    public final void onTaskProgress(MTVideoTask task) {
        if (task.status == TaskStatus.DOWNLOADING) {
            // Segment state is written at most once per 5 s. lastSaveTime holds the last write time.
            if (System.currentTimeMillis() - task.lastSaveTime > 5000) {
                task.lastSaveTime = System.currentTimeMillis();
                this.taskList.updateTaskPart(task);
            }
            task.updateSegmentStats();
        }
        // When the video's "limitDownload" is 1 and progress passes 10, the task is paused through
        // pauseTask.
        if (task.video.getLong("limitDownload", -1) == 1 && task.getProgress() > 10.0F) {
            pauseTask(task);
        }
        // Broadcast on every call, unthrottled, unlike the segment save above.
        broadcastTask(task);
        if (this.notifier != null) {
            this.notifier.postUpdate(task);
        }
    }

    /**
     * Called when a job ends; status is the end state that job reports.
     */
    public final synchronized void onDownloadFinished(DownloadJob dr, MTVideoTask task, TaskStatus status) {
        task.status = status;
        // Stopping and removing the job frees its slot before the queued pass runs.
        dr.stop();
        this.downloaders.remove(dr);
        postUpdate(false);
        if (task.status == TaskStatus.DONE) {
            // Finished files drop their working suffix: "a.mp4.temp" and "a.mp4.vm" both become
            // "a.mp4".
            if (task.filePath.endsWith(".temp") || task.filePath.endsWith(".vm")) {
                String target = task.filePath.substring(0, task.filePath.lastIndexOf("."));
                if (new File(task.filePath).renameTo(new File(target))) {
                    Log.w("DownloadClient", "rewname:" + target);
                } else {
                    Log.w("DownloadClient", "rewname-error:" + target);
                }
                task.filePath = target;
            }
            // A DONE task moves to the finished store; any other end state stays active, with
            // status and segment state saved for a later restart.
            this.doneList.addTask(task);
            this.taskList.removeTask(task);
        } else {
            this.taskList.updateTask(task);
            this.taskList.updateTaskPart(task);
        }
        if (task.status == TaskStatus.DONE) {
            // Counts toward the "completed" extra of the foreground notification.
            this.completedCount++;
            updateNotification();
            Analytics.getInstance().logTask("task_download_succ", task);
        } else if (task.status == TaskStatus.FAILURE) {
            Analytics.getInstance().logTask("task_download_fail", task);
            this.taskList.updateTask(task);
        }
        task.video.updateLastDownloadTime();
        broadcastTask(task);
        if (this.notifier != null) {
            this.notifier.onTaskFinished(task);
        }
    }

    @Override
    public final void applySetting(String key, String value) {
        AppConfig.putSetting(key, value);
        // Only the concurrency key queues a pass, so a raised limit starts waiting tasks at once;
        // a lowered limit stops no running job, because the pass only adds jobs.
        if (key.equals("@dtc")) {
            Log.w("DownloadClient", "gDownloadTaskCount");
            postUpdate(false);
        }
    }

    @Override
    public final void sendAnalytics(List list) {
        // Copies the caller's list into a new ArrayList before handing it on.
        ArrayList ids = new ArrayList();
        ids.addAll(list);
        Analytics.getInstance().send(ids);
    }

    @Override
    public final void getTasks(List list, boolean done) {
        Iterable iterable;
        // Appends the stored instances without clearing list; done selects the finished store.
        if (done) {
            iterable = this.doneList;
        } else {
            iterable = this.taskList;
        }
        for (MTVideoTask mtt : (Iterable<MTVideoTask>) iterable) {
            list.add(mtt);
        }
    }

    @Override
    public final synchronized void updateTaskInfo(VideoTask task) {
        try {
            // Only errorCode, video and filePath are copied, so the stored task's status and index
            // stay as they are; both stores are saved because findTaskById may have found it in
            // either.
            MTVideoTask mtt = findTaskById(task.index);
            if (mtt != null) {
                mtt.errorCode = task.errorCode;
                mtt.video = task.video;
                mtt.filePath = task.filePath;
                this.doneList.updateTask(mtt);
                this.taskList.updateTask(mtt);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final synchronized void stopTask(VideoTask task, boolean deleteFile) {
        MTVideoTask mtt = findTaskById(task.index);
        if (mtt != null) {
            // A playlist's segment folder is removed whether or not deleteFile is set.
            if (mtt.video.isM3U8()) {
                String filePath = mtt.filePath;
                StringUtils.deleteDir(new File(M3u8Playlist.buildSegmentDir(filePath)));
            }
            mtt.status = TaskStatus.CANCELED;
            DownloadJob job = findDownloader(mtt);
            if (job != null) {
                job.stop();
                this.downloaders.remove(job);
            }
            // Removed from both stores, so a stopped task disappears from the active and finished
            // lists alike.
            this.taskList.removeTask(mtt);
            this.doneList.removeTask(mtt);
            this.notifier.removeNotification(mtt);
            if (deleteFile) {
                File file = new File(mtt.filePath);
                new File(mtt.filePath).delete();
                new File(mtt.filePath + ".audio").delete();
                new File(mtt.filePath + ".audio.vm").delete();
                // Side files sit beside the name without ".vm": "v.mp4.vm" gives "v.mp4.smi" and
                // "v.mp4.cc.<lc>".
                String base = mtt.filePath.endsWith(".vm") ? mtt.filePath.substring(0, mtt.filePath.length() - 3) : mtt.filePath;
                List ccTracks = mtt.video.getCC();
                for (int i = 0; ccTracks != null && i < ccTracks.size(); i++) {
                    new File(base + ".cc." + ((NameValueList) ccTracks.get(i)).getValue("lc")).delete();
                }
                new File(base + ".smi").delete();
                new File(mtt.filePath + ".mp4").delete();
                // For this video kind the parent folder goes too, but only when its name starts
                // with a fixed prefix and contains the file name without its extension, so other
                // folders are kept.
                if (mtt.video.isVID()) {
                    File folder = file.getParentFile();
                    if (folder.getName().startsWith("Vid_Mate") && folder.getName().contains(FileNameUtils.stripExtension(file.getName()))) {
                        FileNameUtils.deleteDir(folder);
                    }
                }
            }
            // Queues a pass so that the freed slot goes to the next waiting task.
            postUpdate(false);
        }
    }

    @Override
    public final boolean hasFreeSlot() {
        // Same clamp as tryStartDownloads; this method is not synchronized and reads the job list
        // as it stands.
        this.maxConcurrent = AppConfig.getInt("@dtc");
        if (this.maxConcurrent <= 0 || this.maxConcurrent > 4) {
            this.maxConcurrent = 2;
        }
        return this.downloaders.size() < this.maxConcurrent;
    }

    @Override
    public final synchronized void pauseTask(VideoTask task) {
        MTVideoTask mtt = findTaskById(task.index);
        if (mtt != null) {
            // The time is stamped only when a job was running, which pushes the task behind the
            // others for its next start.
            if (mtt.status == TaskStatus.DOWNLOADING) {
                mtt.video.updateLastDownloadTime();
            }
            mtt.status = TaskStatus.PAUSE;
            DownloadJob job = findDownloader(mtt);
            if (job != null) {
                job.stop();
                this.downloaders.remove(job);
            }
            this.taskList.updateTask(mtt);
            if (this.notifier != null) {
                this.notifier.onTaskFinished(mtt);
            }
            postUpdate(false);
        }
    }

    @Override
    public final synchronized long addNewTask(VideoTask task) {
        // The service keeps its own wrapper of the parceled task, and gives it an id here that
        // replaces whatever index the client sent.
        MTVideoTask mtt = new MTVideoTask(task);
        int ti = nextTaskId();
        mtt.index = ti;
        mtt.video.updateLastDownloadTime();
        this.taskList.addTask(mtt);
        postUpdate(false);
        // The int id widens to the long that the interface returns.
        return ti;
    }

    @Override
    public final synchronized void addDoneTask(VideoTask task) {
        // Goes straight to the finished store with a fresh id; no pass is queued, since nothing
        // needs a slot.
        MTVideoTask mtt = new MTVideoTask(task);
        mtt.index = nextTaskId();
        this.doneList.addTask(mtt);
    }
}
