/*
 * Shows one status-bar notification per task, keyed by the task in the notifications map and by
 * task.index as the notification id. onTaskStart posts a base notice. postUpdate throttles and
 * queues a NotifyUpdateRunnable on the shared handler, which calls onTaskUpdateMain to rebuild the
 * view with speed, sizes, percent and progress bars. onTaskFinished replaces the notice with a
 * done or failure notice. pendingUpdates counts queued refreshes: onTaskStart and postUpdate add
 * one, and onTaskUpdateMain takes one.
 */
package com.lanreza.eletube.download.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.utils.MainThreadHandler;

import java.util.HashMap;

public final class DownloadNotifier {
	/**
	 * Shared by all instances; postUpdate queues refreshes on it.
	 */
	static MainThreadHandler uiHandler;
	int pendingUpdates = 0;
	/**
	 * Maps each task to its current Notification. The entry is replaced on finish, so
	 * removeNotification can also cancel the done notice.
	 */
	HashMap notifications;
	Context context;
	private NotificationManager notificationManager;
	
	static {
		uiHandler = new MainThreadHandler();
	}
	
	public DownloadNotifier(Context context){
		this.notifications = new HashMap();
		this.context = context;
		this.notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	final void initManager() {
		try {
			NotificationManager manager = this.notificationManager;
		}
		catch(Exception ignored) {
		}
	}

	/**
	 * The task index serves as both the PendingIntent request code and the notification id. This
	 * keeps each task's intent separate and lets later notify calls replace the same notice. Any
	 * exception is logged and swallowed.
	 */
	final synchronized void onTaskStart(MTVideoTask downloadTask) {
		try {
			Intent intent = new Intent(this.context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fource", "Video.Tasks");
			int taskId = downloadTask.index;
			PendingIntent pendingIntent = PendingIntent.getActivity(this.context, taskId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = this.context.getResources().getString(R.string.app_name);
			RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.download_notify);
			notification.contentView = views;
			notification.contentIntent = pendingIntent;
			this.notifications.put(downloadTask, notification);
			this.notificationManager.notify(taskId, notification);
			// Counted as postUpdate counts, since onTaskUpdateMain takes one off.
			++this.pendingUpdates;
			this.onTaskUpdateMain(downloadTask);
		}
		catch(Exception e) {
			Log.w("MTDownloadNotify", "onTaskStart"+e.toString());
		}
	}

	/**
	 * Redraws only tasks in DOWNLOADING that still have a stored notification; for other tasks
	 * only the pending count changes. A new RemoteViews with the extended layout is built each
	 * time, so every text and bar must be set again.
	 */
	final synchronized void onTaskUpdateMain(final MTVideoTask downloadTask) {
		--this.pendingUpdates;
		try {
			String sizeText;
			if(downloadTask.status != TaskStatus.DOWNLOADING) {
			}
			else {
				Notification notification = ((Notification) this.notifications.get(downloadTask));
				if(notification != null) {
					String speedText = downloadTask.getSpeedText();
					sizeText = String.format("%s/%s", new Object[] {
						downloadTask.getDownloadedSizeText(),
						downloadTask.getTotalSizeText()
					});

					// Two decimals are shown; for example, progress 42.7 gives "42.70%".
					String percentText = String.format("%2.2f%%", new Object[] {
							Float.valueOf(downloadTask.getProgress())
						});
					notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.download_notify_ex);
					notification.contentView.setTextViewText(R.id.notifyProgressSpeed, speedText);
					notification.contentView.setTextViewText(R.id.notifyProgressTxt, sizeText);
					notification.contentView.setTextViewText(R.id.NotificationFileSize,percentText);
					notification.contentView.setTextViewText(R.id.notifyName, downloadTask.video.getTitle());
					int[] notifyId = new int[]{R.id.notifyProgress, R.id.notifyProgress1, R.id.notifyProgress2, R.id.notifyProgress3, R.id.notifyProgress4, R.id.notifyProgress5};
					// Non-negative progress shows only the first bar as
					// a percentage. For example, progress 42.7 fills 42 of 100.
					if(downloadTask.progress >= 0f) {
						int i;
						for(i = 0; i < notifyId.length; ++i) {
							notification.contentView.setViewVisibility(notifyId[i], i <= 0 ? View.VISIBLE : View.GONE);
						}

						notification.contentView.setProgressBar(R.id.notifyProgress, 100, ((int) downloadTask.progress), false);
						this.notificationManager.notify(downloadTask.index, notification);
					}
					else {
						// With negative progress, the first `segmentCount` bars are shown, each filled
						// from a 0..1 fraction scaled to 100. For example, segmentCount 2 shows bars 0
						// and 1, and a segmentRatio1 of 0.35 fills bar 1 to 35.
						int i;
						for (i = 0; i < notifyId.length; ++i) {
							notification.contentView.setViewVisibility(notifyId[i], downloadTask.segmentCount > i ? View.VISIBLE : View.GONE);
						}

						if (downloadTask.segmentCount > 0) {
							notification.contentView.setProgressBar(notifyId[0], 100, ((int) (100f * downloadTask.segmentRatio0)), false);
						}

						if (downloadTask.segmentCount > 1) {
							notification.contentView.setProgressBar(notifyId[1], 100, ((int) (100f * downloadTask.segmentRatio1)), false);
						}

						if (downloadTask.segmentCount > 2) {
							notification.contentView.setProgressBar(notifyId[2], 100, ((int) (100f * downloadTask.segmentRatio2)), false);
						}

						if (downloadTask.segmentCount > 3) {
							notification.contentView.setProgressBar(notifyId[3], 100, ((int) (downloadTask.segmentRatio3 * 100f)), false);
						}

						if (downloadTask.segmentCount > 4) {
							notification.contentView.setProgressBar(notifyId[4], 100, ((int) (downloadTask.segmentRatio4 * 100f)), false);
						}

						if (downloadTask.segmentCount > 5) {
							notification.contentView.setProgressBar(notifyId[5], 100, ((int) (downloadTask.segmentRatio5 * 100f)), false);
						}

						this.notificationManager.notify(downloadTask.index, notification);
					}
				}

				return;
			}

		}
		catch(final Exception e) {
			Log.w("MTDownloadNotify", "onTaskUpdataMain"+e.toString());
		}
	}

	/**
	 * An update is dropped when it comes within 800 ms of the last post, in either clock
	 * direction, while speed is positive. A zero or negative speed, such as the -1.0 start value,
	 * always passes. For example, after a post at 0 ms a call at 300 ms is dropped and one at 900
	 * ms posts.
	 */
	final synchronized void postUpdate(MTVideoTask downloadTask) {
		long elapsed = System.currentTimeMillis() - downloadTask.lastTime;
		if(elapsed < 0) {
			elapsed = -elapsed;
		}

		if(elapsed < 800 && downloadTask.speed > 0) {
		}
		else {
			downloadTask.lastTime = System.currentTimeMillis();
			++this.pendingUpdates;
			uiHandler.post(new NotifyUpdateRunnable(this, downloadTask));
		}
	}

	/**
	 * Cancels and forgets the task's notice without posting a new one; errors are logged.
	 */
	final synchronized void removeNotification(MTVideoTask downloadTask) {
		Notification notification = ((Notification) this.notifications.get(downloadTask));
		if(notification != null) {
			try {
				int taskId = downloadTask.index;
				this.notificationManager.cancel(taskId);
				this.notifications.remove(downloadTask);
			}
			catch(Exception e) {
				Log.w("MTDownloadNotify", "onTaskFinish"+e.toString());
			}
		}
	}
	
	/**
	 * Cancels the progress notice first. For DONE or FAILURE it then posts an auto-cancelling
	 * notice that opens the done list; other statuses leave no notice. Failure text names a full
	 * disk or an expired link, and a timeout posts nothing.
	 */
	final synchronized void onTaskFinished(MTVideoTask downloadTask) {
		Notification notification = ((Notification) this.notifications.get(downloadTask));
		if(notification != null) {
			try {
				int taskId = downloadTask.index;
				this.notificationManager.cancel(taskId);
				this.notifications.remove(downloadTask);
			}
			catch(Exception e) {
				Log.w("MTDownloadNotify", "onTaskFinish"+e.toString());
			}
		}
		
		try {
			if(downloadTask.status != TaskStatus.DONE && downloadTask.status != TaskStatus.FAILURE) {
			}
			else {
				String title = downloadTask.video.getTitle();
				String message = "Download done!";
				if(downloadTask.status == TaskStatus.FAILURE) {
					String failText = "Fail!";
					if(downloadTask.video.isDiskFull()) {
						message = failText + "(No free space)";
					}
					else {
						if(downloadTask.video.isLikeExpired()) {
							message = failText + "(Link expired)";
						}
						else if(downloadTask.video.isTimeOut()) {
							return;
						}
						else {
							message = failText;
						}
					}
				}
				
				int taskId = downloadTask.index;
				Notification doneNotification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
				doneNotification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent intent = new Intent(this.context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("fource", "Video.Done");
				PendingIntent pendingIntent = PendingIntent.getActivity(this.context, taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				doneNotification.setLatestEventInfo(this.context, message, title, pendingIntent);
				// Stored so removeNotification can cancel this notice as well.
				this.notifications.put(downloadTask, doneNotification);
				this.notificationManager.notify(taskId, doneNotification);
			}
		}
		catch(Exception e) {
			Log.w("MTDownloadNotify", "onTaskFinish2"+e);
		}
	
	}
}
