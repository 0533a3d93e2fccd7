/*
 * Singleton that runs DownloadTasks on a cached thread pool and routes their status reports. Each
 * report from a task's notifyStatus comes through dispatch. A failed task is resubmitted through
 * DownloadRetryTask up to three times. Every other report, and a failure after the retries, is
 * posted to the main thread for the listener.
 */
package com.lanreza.eletube.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.lanreza.eletube.utils.BackgroundExecutor;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
	public static final int PENDING = 1;
	public static final int DOWNLOADING = 2;
	public static final int SUCCESS = 3;
	public static final int FAILED = 4;
	private static DownloadManager instance = null;
	ExecutorService executor;
	private Handler mainHandler;
	private SparseArray pendingTasks;
	/**
	 * Failures seen so far for each task, keyed by the task object itself.
	 */
	private HashMap retryCounts;
	
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				// Checked again inside the lock so two threads racing on first use cannot create
				// two managers.
				if (instance == null) instance = new DownloadManager();
			}
		}

		return instance;
	}
	private DownloadManager() {
		this.executor = Executors.newCachedThreadPool();
		this.pendingTasks = new SparseArray();
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.retryCounts = new HashMap();
	}
	public static void log(String s) {
		Log.i("SimpleDownload", s);
	}

	/**
	 * 添加下载任务
	 */
	public synchronized final void submit(DownloadTask task) {
		// The id is the SparseArray key: the first submit assigns size + 1, and a resubmitted
		// task keeps its key.
		if (task.getId() == -1) {
			task.setId(pendingTasks.size() + 1);
		}
		pendingTasks.put(task.getId(), task);
		executor.execute(task);
	}

	public final void dispatch(final Runnable task, final DownloadTask downloadTask) {
		Integer errorCount = (Integer) retryCounts.get(downloadTask);
		if (errorCount == null) errorCount = 0;
		// Trace: the first failure finds no count (0), retries and stores 1; the fourth failure
		// finds 3 and reaches the listener as FAILED.
		if (downloadTask.isFailed() && errorCount < 3) {
			Log.i("SimpleDownload", "download error, retry time:" + errorCount);
			// The retry is handed to a background executor, which puts the task back on this
			// manager's pool.
			BackgroundExecutor.getInstance().execute(new DownloadRetryTask(this, downloadTask));
			errorCount += 1;
			retryCounts.put(downloadTask, errorCount);
		} else {
			// Posting to the main looper makes every listener callback run on the UI thread.
			mainHandler.post(task);
		}
	}
}
