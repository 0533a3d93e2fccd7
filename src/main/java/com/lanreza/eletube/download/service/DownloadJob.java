/*
 * Coordinates every transfer of one video into one file. start() splits the task into ranges and
 * gives each unfinished range its own DownloadThread, plus optional audio and caption threads.
 * Workers write through writeChunk, which keeps range offsets, task totals, free-space checks and
 * the speed meter in step. Each finishing part calls onSegmentFinished, and the last one either
 * reports the result or runs mergeAudio, whose CombinResultCallback then reports instead. The
 * stopped flag is read by all these threads, and writes are ordered by the job's monitor together
 * with the file's monitor.
 */
package com.lanreza.eletube.download.service;

import android.os.Build;
import android.util.Log;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Drives one task. It starts ranged worker threads plus optional audio and caption downloads,
 * writes their bytes into one RandomAccessFile, and reports to the DownloadManager when every part
 * is done.
 */
class DownloadJob {
	DownloadManager manager;
	MTVideoTask task;
	RandomAccessFile file;
	
	/**
	 * Set at construction; when the last part ends, onSegmentFinished adds the elapsed time to the
	 * video's download time.
	 */
	long startTime;
	/**
	 * Replaced in start() by the saved or configured count before the task is split.
	 */
	int threadCount = 2;
	int bufferSize = 8192;
	ArrayList workers = new ArrayList();
	SpeedMeter speedMeter = new SpeedMeter();
	/**
	 * Set only by stop(). Side downloaders read it as cancellation, and it suppresses progress and
	 * finish reports.
	 */
	boolean stopped = false;
	boolean finished = false;
	long firstErrorTime = 0;
	boolean resumable = true;
	boolean verified = false;
	AudioDownloader audioDownloader = null;
	CcDownloader ccDownloader = null;
	boolean speedChecked = false;
	Object fileLock = new Object();
	/**
	 * Starts above the 2 MiB threshold so the first writeChunk checks free space at once.
	 */
	int writtenSinceCheck = 100 * 1024 * 1024;

	public DownloadJob(DownloadManager manager, MTVideoTask task){
		this.manager = manager;
		this.task = task;
		this.startTime = System.currentTimeMillis();
		this.task.video.addDownloadCount();
	}

	/**
	 * May run again on the same job. Ranges owned by this job's live workers and completed ranges
	 * are skipped, and existing side downloads are kept, so only missing work is started.
	 */
	synchronized void start(){
		this.updateProgress(true);
		this.log("start");
		if (this.task.video.getLong("time_add2", -1) == -1) {
			this.task.video.setLong("time_add2", System.currentTimeMillis());
		}

		int maxSplit = 0;
		// A thread count saved with the video wins and keeps bufferSize at its default of 8192.
		// Otherwise the count and buffer size are chosen by connection type, and the count is
		// saved so later starts split the same way.
		int savedThreadCount = (int) this.task.video.getLong("thread_count", -1);
		if(savedThreadCount < 0) {
			if(AppConfig.isWifiConnected()) {
				maxSplit = AppConfig.getInt("@dxthcw");
				this.bufferSize = 48 * 1024;
			}
			else {
				maxSplit = AppConfig.getInt("@dxthc");
				this.bufferSize = 8 * 1024;
			}

			this.threadCount = maxSplit;
			this.task.video.setLong("thread_count", maxSplit);
		}else {
			this.threadCount = savedThreadCount;
		}

		if(this.task.video.getLong("only_200", 0) == 1) {
			this.task.resetSegments();
		}

		if(this.workers.size() == 0) {
			this.task.speed = -1.1;
		}

		this.task.splitIntoSegments(this.threadCount);
		// A second start (first 206 of an unknown size) keeps the side downloads already running.
		if(this.task.video.getAudioUrl() != null && this.audioDownloader == null) {
			this.audioDownloader = new AudioDownloader(this);
			if(!this.audioDownloader.downloadOnce()) {
				this.audioDownloader = null;
			}
			else {
				new Thread(this.audioDownloader).start();
			}
		}

		if(this.task.video.isCC() && this.ccDownloader == null) {
			this.ccDownloader = new CcDownloader(this);
			if(!this.ccDownloader.downloadOnce()) {
				this.ccDownloader = null;
			}
			else {
				new Thread(this.ccDownloader).start();
			}
		}

		int started = 0;
		Iterator segmentIterator = this.task.segments.iterator();
		while(true) {
			if(!segmentIterator.hasNext()) {
				break;
			}
			else {
				ByteRange range = (ByteRange) segmentIterator.next();
				if(range.isComplete()) {
					continue;
				}
				
				// A range still held by a worker of an earlier, stopped job is taken over (see
				// DownloadThread); only this job's own workers are kept.
				if(range.worker != null && this.workers.contains(range.worker)) {
					continue;
				}

				DownloadThread worker = new DownloadThread(this);
				worker.part = range;
				range.worker = worker;

				Thread thread = new Thread(worker);
				this.workers.add(worker);
				thread.start();
				started++;
			}
		}

		// With nothing left to fetch, only the audio merge remains, and it runs on its own thread
		// once the side downloads are done.
		if(started == 0) {
			new Thread(new MergeRunnable(this)).start();
		}
	}
	
	/**
	 * Grows the file to targetLength in steps of 0x40000 bytes (256 KiB) while holding fileLock,
	 * taking the file's monitor only for each step so writeChunk can run in between. It returns at
	 * once when no file is open or the file is already long enough. It stops on stop(), on finish
	 * or on an IOException. For example, growing from 0 to 600 KiB sets lengths of 256, 512 and
	 * then 600 KiB.
	 */
	final void preallocate(long targetLength) {
		if(this.file != null) {
			try {
				if(this.file.length() < targetLength) {
				}
				else {
					return;
				}
			}
			catch(IOException e) {
				e.printStackTrace();
			}

			synchronized(this.fileLock) {
				long beginTime = System.currentTimeMillis();
				try {
					long lastCheck = beginTime;
					while(!this.stopped) {
						if(this.finished) {
							break;
						}

						long newLength;
						synchronized(this.file) {
							long length = this.file.length();
							if(length >= targetLength) {
								break;
							}

							newLength = length + 0x40000;
							if(newLength > targetLength) {
								newLength = targetLength;
							}

							this.file.setLength(newLength);
						}

						long now = System.currentTimeMillis();
						// A step that took over 20 ms is logged and followed by a 10 ms sleep
						// before the next step.
						if(now - lastCheck > 20) {
							Log.w("updateFileLength", "[" + (now - lastCheck) + "][" + newLength + "-" + targetLength + "]");
							try {
								Thread.sleep(10);
							}
							catch(InterruptedException e) {
								e.printStackTrace();
							}
						}
						else {
							now = lastCheck;
						}

						lastCheck = now;
					}
				}
				catch(IOException e) {
					this.log("[IOException]" + e.toString());
				}

				Log.w("updateFileLength", "[done:" + (System.currentTimeMillis() - beginTime) + "][" + targetLength + "]");
			}
		}
	}
	
	/**
	 * Writes one buffer at the range's current offset, then advances the range and the task
	 * totals. Locking on both the job and the file keeps each seek and write pair from different
	 * workers together. Throws IOException when free space runs low.
	 */
	final synchronized void writeChunk(ByteRange range, byte[] buffer, int length) throws IOException {
		synchronized(this.file) {
			// Free space is checked once per 2 MiB written. Below 0x1900000 bytes (25 MiB) the
			// write fails. Above 0x6400000 (100 MiB) the counter restarts at -10 MiB, so the next
			// check comes after 12 MiB. A reported free space of 0 skips both limits.
			this.writtenSinceCheck += length;
			if(this.writtenSinceCheck > 2097152) {
				this.writtenSinceCheck = 0;
				File targetFile = new File(this.task.filePath);
				if (Build.VERSION.SDK_INT >= 9) {
					long freeSpace = targetFile.getFreeSpace();
					if(freeSpace > 0) {
						if(freeSpace < 0x1900000) {
							throw new IOException("**[No space left]");
						}

						if(freeSpace > 0x6400000) {
							this.writtenSinceCheck = -0xa00000;
						}
					}
				}

			}

			this.file.seek(range.currentOffset);
			this.file.write(buffer, 0, length);
			// After stop() the bytes are still written, but offsets and counters do not move, so a
			// resumed job writes this chunk again.
			if(this.stopped) {
			}
			else {
				range.currentOffset = range.currentOffset + ((long) length);
				long before = this.task.downloadedBytes;
				this.task.downloadedBytes = this.task.downloadedBytes + ((long) length);
				long after = this.task.downloadedBytes;
				this.task.updateResumePoint();
				// addBytes returns true only when the meter starts a new half-second bucket, which
				// limits how often progress is reported.
				if(this.speedMeter.addBytes(((long) length))) {
					this.updateProgress(false);
				}

				if(before > after) {
					long threshold = this.task.totalSize * 30 / 100;
					if(before < threshold && after >= threshold) {
						this.speedChecked = true;
					}

					threshold = this.task.totalSize * 70 / 100;
					if(before < threshold && after >= threshold) {
						this.speedChecked = true;
					}

					if(this.speedChecked && this.speedMeter.needsReset()) {
						this.speedChecked = false;
					}
				}

				// is_pd is decided once. An m4a format is marked false at once. Otherwise the
				// header check waits until the range starting at 0 holds over 200 bytes and the
				// task is past 10% or its resume offset passes 0xc8000 bytes.
				if(this.task.video.get("is_pd") != null) {
					return;
				}

				String format = ((String) this.task.video.get("@format"));
				if(format != null && format.compareToIgnoreCase("m4a") == 0) {
					this.task.video.put("is_pd", "false");
					return;
				}

				if(range.startOffset != 0 || range.currentOffset <= 200) {
					return;
				}

				if(!(this.task.getProgress() > 10f || this.task.resumeOffset > 0xc8000)) {
					return;
				}

				// Playable while downloading when "mvhd" follows "moov" directly in the file header
				byte[] header = new byte[200];
				try {
					this.file.seek(0);
					this.file.read(header);
					String headerText = new String(header);
					int moovIndex = headerText.indexOf("moov");
					int distance = headerText.indexOf("mvhd") - moovIndex;
					if (distance == 8) {
						this.task.video.put("is_pd", "true");
						Log.w("checkCanPlay", "[yes]" + distance);
					}
					else {
						this.task.video.put("is_pd", "false");
						Log.w("checkCanPlay", "[no]" + distance);
					}

					this.updateProgress(false);
				}
				catch(IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	void log(String message){
		Log.w("MTDownloadTask", message);
	}

	/**
	 * zeroSpeed stores the -1.0 speed used at start; otherwise the meter's speed is stored. The
	 * speed is stored even after stop(), but the manager is told only while running.
	 */
	final synchronized void updateProgress(boolean zeroSpeed) {
		if(zeroSpeed) {
			this.task.speed = -1.0;
		}
		else {
			this.task.speed = this.speedMeter.getSpeed();
		}

		if(this.stopped) {
			return;
		}

		this.manager.onTaskProgress(this.task);
	}

	/**
	 * Called by each finishing worker, and with null by the audio and caption downloaders and by
	 * MergeRunnable. Returns false for a worker already removed, so a second report is ignored.
	 * The task finishes only when no workers remain and no audio download is pending.
	 */
	final synchronized boolean onSegmentFinished(DownloadThread worker) {
		boolean result = true;
		if(worker != null) {
			// The range is released first, so a later start() can give it to a new worker even
			// when this report is ignored.
			if(worker.part != null && worker.part.worker == worker) {
				worker.part.worker = null;
			}

			if(this.workers.isEmpty()) {
				return false;
			}

			if(!this.workers.contains(worker)) {
				return false;
			}

			this.workers.remove(worker);
			// A worker without a range leaves the list but never triggers completion.
			if(worker.part == null) {
				return result;
			}
		}

		// Captions are waited for too: a stopped job cancels their chain, and the .smi would never be written.
		if(this.workers.size() == 0 && this.audioDownloader == null && this.ccDownloader == null) {
			this.task.video.addDownloadUseTime(System.currentTimeMillis() - this.startTime);
			if(this.stopped) {
				return result;
			}

			// segments is null after a 200 reply for a resumed range (DownloadThread): not done.
			if(this.task.segments != null && this.task.isAllSegmentsDone()) {
				if(this.file != null) {
					try {
						this.file.close();
					}
					catch(IOException e) {
						e.printStackTrace();
					}

					this.file = null;
				}

				// mergeAudio returns true when it ran a merge or reported a space failure itself.
				// DONE is reported here only when there is no audio to merge or no muxer.
				if(!this.mergeAudio() && !this.stopped) {
					this.manager.onDownloadFinished(this, this.task, TaskStatus.DONE);
					return result;
				}
			}
			else {
				// With unfinished or missing segments, the manager receives the task's current
				// status rather than DONE.
				this.manager.onDownloadFinished(this, this.task, this.task.status);
			}
		}

		return result;
	}
	
	/**
	 * Only raises the flag; running threads notice it at their next check, and no finish is
	 * reported afterwards.
	 */
	public void stop(){
		this.stopped = true;
	}

	final synchronized void pauseHook() {
	}

	/**
	 * Runs the merge synchronously on the calling thread and returns whether audio handling took
	 * over reporting the end of the task.
	 */
	final boolean mergeAudio() {
		boolean hasAudio = true;
		String audioUrl = this.task.video.getAudioUrl();
		if (audioUrl == null) {
			hasAudio = false;
		}
		else if(!CombinTask.isLoaded()) {
			// Without the muxer the task finishes with the video alone; the audio stays beside it.
			hasAudio = false;
		}
		else {
			if(Build.VERSION.SDK_INT >= 9) {
				File target = new File(this.task.filePath);
				// Needs free space of 1.2 times the downloaded bytes. For example, 500 MB
				// downloaded needs 600 MB free; otherwise the task fails with -9011.
				if(target.getFreeSpace() < ((float) this.task.downloadedBytes) * 1.2) {
					if(!this.stopped) {
						this.task.status = TaskStatus.FAILURE;
						this.task.video.setDowloadLastError("[0][0]merging [No space left]", -9011);
						this.manager.onDownloadFinished(this, this.task, TaskStatus.FAILURE);
					}

					return hasAudio;
				}
			}

			this.task.statusText = "merging";
			this.task.speed = -1.0;
			if(!this.stopped) {
				this.manager.onTaskProgress(this.task);
			}

			// The inputs are the video file and its ".audio" side file; the output ".mp4" is
			// renamed over the video by the callback on success.
			CombinTask combinTask = new CombinTask(this.task.filePath, this.task.filePath + ".audio", this.task.filePath + ".mp4");
			combinTask.setListener(new CombinResultCallback(this));
			combinTask.run();
		}
		
		return hasAudio;
	}
	
	public VideoTask getTask(){
		return this.task;
	}
}
