/*
 * Keeps the app-side copy of download tasks in two lists, active and finished, and forwards each
 * task operation to a DownloadInterface obtained by binding DownloadService. Binding must finish
 * first: until onServiceConnected sets the service, add, start, pause, retry and delete return
 * early or do nothing, and each connection reloads both lists from the service. Progress comes
 * back through TaskCallback, which posts task copies to TaskUpdateHandler, which calls updateTask.
 * updateTask merges the fields into the matching local task, moves finished ones to finishedTasks
 * and starts the install, media scan or plugin setup. List changes are announced through observer
 * and refreshable, and the ListenerDispatcher sets itself as both.
 */
package com.lanreza.eletube.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AnalyticsSink;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.SettingListener;
import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.download.service.DownloadCallbackStub;
import com.lanreza.eletube.download.service.DownloadInterface;
import com.lanreza.eletube.download.service.DownloadInterfaceStub;
import com.lanreza.eletube.download.service.DownloadService;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.share.VitamioHelper;
import com.lanreza.eletube.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Client side of the download service: keeps the active and finished task
 * lists and forwards task operations to the bound service.
 */
public final class DownloadClient implements ServiceConnection, AnalyticsSink, SettingListener {

	/**
	 * Created by getInstance on its first call.
	 */
	public static DownloadClient instance;
	
	public TaskMarker marker;
	/**
	 * Told by updateTask when a VID download reaches DONE; may be null.
	 */
	public VideoTaskListener videoListener;
	
	/*		Event subscribers	*/
	public ListenerDispatcher dispatcher = new ListenerDispatcher(this);

	/**
	 * Set by the ListenerDispatcher constructor, which runs from the dispatcher initializer; this
	 * field and refreshable have no initializer of their own, so they keep that value.
	 */
	TaskObserver observer;
	/*		Task lists	*/
	public List finishedTasks; /*<VideoTask>*/
	/**
	 * Holds tasks not yet DONE; updateTask moves a task to finishedTasks when it reaches DONE.
	 * Both lists are replaced, not cleared, on each service connection.
	 */
	public List activeTasks; /*<VideoTask>*/

	/*		Background service	*/
	private DownloadInterface service;
	/**
	 * Registered with the service on connect and unregistered on unbind or disconnect; it turns
	 * service events into handler messages.
	 */
	private DownloadCallbackStub callback = new TaskCallback(this);

	public Refreshable refreshable;

	/**
	 * Time in ms of the last bulk pause or retry that ran. pauseDownloads and retryFailedTasks
	 * share it, so each one throttles the other; zero means neither has run yet.
	 */
	long lastRefreshTime = 0;

	private DownloadClient() {
		initialized = false;
		finishedTasks = new ArrayList();
		activeTasks = new ArrayList();
		// Registers for setting changes, which onSettingChanged relays to the service.
		AppConfig.setListener(this);
	}
	
	public static DownloadClient getInstance() {
		if (instance == null) {
			instance = new DownloadClient();
		}
		return instance;
	}
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates it, so
	 * updateTask runs on the thread that first called getInstance.
	 */
	Handler handler = new TaskUpdateHandler(this);
	/**
	 * Receives analytics batches once onServiceConnected installs this client as the sink; a batch
	 * is sent through the service and dropped while unbound.
	 */
	@Override
	public final void onBatchReady(ArrayList batch) {
		if (service != null) {
			try {
				service.sendAnalytics(batch);
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
	}

	public Boolean initialized;

	/**
	 * A path counts as taken if it, or its partial form path + ".vm", exists on disk, or if any
	 * active or finished task's file path matches either one, ignoring case. Example: for
	 * /d/a.mp4, a task whose filePath is /d/A.MP4.vm makes it taken.
	 */
	private boolean isPathTaken(String path) {
		String partialPath = path + ".vm"; // partial download file
		File file = new File(path);
		File partialFile = new File(partialPath);
		if (file.exists() || partialFile.exists()) return true;
		// check the list
		for (int i = 0; i < activeTasks.size(); i++) {
			VideoTask t = (VideoTask) activeTasks.get(i);
			if (t.filePath.equalsIgnoreCase(path) || t.filePath.equalsIgnoreCase(partialPath)) {
				return true;
			}
		}
		for (int i = 0; i < finishedTasks.size(); i++) {
			VideoTask t = (VideoTask) finishedTasks.get(i);
			if (t.filePath.equalsIgnoreCase(path) || t.filePath.equalsIgnoreCase(partialPath)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the live list itself, not a copy; deleteTasks edits the list it gets here directly.
	 */
	public final List getTasks(boolean showDone) {
		return (showDone) ? finishedTasks : activeTasks;
	}

	/**
	 * Builds a new list of finished tasks that are neither MP3 nor APK; it is empty when nothing
	 * has finished.
	 */
	public final List getVideoTasks() {
		List arraylist = new ArrayList();
		if (finishedTasks == null || finishedTasks.isEmpty()) {
			return arraylist;
		}
		for (Iterator it = finishedTasks.iterator(); it.hasNext();) {
			VideoTask videoItem = (VideoTask) it.next();
			if (!videoItem.video.isMP3() && !videoItem.video.isAPK()) {
				arraylist.add(videoItem);
			}
		}

		return arraylist;
	}

	/*		The download client won't be ready before server binding is finished	*/
	public final void bindServer(Context context) {
		// startService is called before binding, so the service keeps running on its own after
		// unbind; nothing is bound while a service is already held.
		Log.d("DownloadService","bindServer0");
		if (service == null) {
			Log.d("DownloadService","bindServer1");
			Intent intent = new Intent(context, DownloadService.class);
			context.startService(intent);
			if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE))
				Log.d("DownloadService","bindServer false");
		}
	}

	public final void unbindServer(Context context) {
		Log.d("DownloadService","unBindServer0");
		// The service reference is cleared even if unregistering or unbinding throws.
		if (service != null) {
			try {
				service.unregisterCallback(callback);
				context.unbindService(this);
			} catch (Exception e) {
				Analytics.getInstance().logDebug("unBindServer", e.toString());
				Log.w("DownloadClient", e.toString());
			}
			service = null;
			Log.d("DownloadService","unBindServer1");
		}
	}

	/*
	 * Add a single download task
	 */
	public final VideoTask addTask(VideoItem videoitem) {
		// With no bound service, no task is made and null is returned. The path is the
		// download-directory setting followed by a file name built from the item's name.
		if (service == null) return null;
		videoitem.setLong("createTime", System.currentTimeMillis());
		String fileName = StringUtils.toFileName(videoitem.getName());
		String dir = AppConfig.getSetting("gPathDonload");
		String path = dir + fileName;
		// On a clash the name is split at its last dot and numbered: if clip.mp4 is taken it tries
		// clip(1).mp4, then clip(2).mp4, up to clip(99).mp4.
		if(isPathTaken(path)) {
			String name;
			String ext;
			int i = fileName.lastIndexOf('.');
			name = fileName.substring(0, i);
			ext = fileName.substring(i+1);
			// try "name(1).ext" .. "name(99).ext", keep the original path if all are taken
			for (int j = 1; j < 100; j++) {
				String candidate = dir + name + "(" + j + ")." + ext;
				if (!isPathTaken(candidate)) {
					path = candidate;
					break;
				}
			}
		}
		Log.w("addTask.path", path);
		// The path carries the .vm suffix while the download runs; updateTask later copies in
		// whatever path the service reports.
		VideoTask t = new VideoTask(videoitem, path + ".vm"); //partial
		t.status = TaskStatus.PENDING;
		try {
			// The id the service returns becomes the index that findTaskById and updateTask match
			// on. If the call throws, the task is still added to the local list.
			t.index = (int) service.addNewTask(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activeTasks.add(t);
		if (observer != null) observer.onTasksReset();
		if (refreshable != null) refreshable.onRefresh();
		Analytics.getInstance().logTask("task_add", t);
		return t;
	}
	
	/*		Create a download task for an APK file, unless one with the same hash exists	*/
	public final VideoTask createTask(String url, String title, String image, String format, String ver) {
		// Builds an APK item and returns null when an active or finished task already has the same
		// hash, which makeHash derives from the given format.
		VideoItem videoitem = new VideoItem();
		videoitem.put("#title", title);
		videoitem.put("@format", "apk");
		videoitem.put("apk_version", ver);
		videoitem.put("@url", url);
		videoitem.put("#picture_default", image);
		videoitem.put("#check_type", format);
		videoitem.makeHash(format);
		videoitem.makeFileName();
		return (isTaskExisting(videoitem)) ? null :  addTask(videoitem);
	}
	
	/**
	 * Pushes the task's current fields to the service through updateTaskInfo and tells the
	 * observer; the status is left as it is.
	 */
	public final void startTask(VideoTask task) {
		if (service == null) return;
		try {
			service.updateTaskInfo(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (observer != null) observer.onTaskChanged(task);
	}

	public final void pauseDownloads() {
		// Throttle: the absolute gap since the previous run is compared with 300 ms. From the
		// starting value of 0 the first call always goes ahead; a call 120 ms after it returns
		// without pausing. FAILURE tasks are paused too, unlike in pauseAllActive.
		lastRefreshTime = lastRefreshTime - System.currentTimeMillis();
		if (lastRefreshTime < 0) {
			lastRefreshTime = -lastRefreshTime;
		}
		if (lastRefreshTime < 300) { // dispatch if interval is at least 0.3 second
			return;
		}
		lastRefreshTime = System.currentTimeMillis();
		for (int i = 0; i < activeTasks.size(); i++) {
			TaskStatus ts = ((VideoTask) activeTasks.get(i)).status;
			if (ts == TaskStatus.PENDING || ts == TaskStatus.DOWNLOADING || ts == TaskStatus.FAILURE) {
				pauseTask((VideoTask) activeTasks.get(i));
			}
		}
	}

	public final void retryFailedTasks() {
		// Uses the same 300 ms throttle and the same timestamp as pauseDownloads, so a retry
		// within 300 ms of a bulk pause is skipped.
		lastRefreshTime = lastRefreshTime - System.currentTimeMillis();
		if (lastRefreshTime < 0) {
			lastRefreshTime = -lastRefreshTime;
		}
		if (lastRefreshTime < 300) { // dispatch if interval is at least 0.3 second
			return;
		}
		lastRefreshTime = System.currentTimeMillis();
		for (int i = 0; i < activeTasks.size(); i++) {
			TaskStatus ts = ((VideoTask) activeTasks.get(i)).status;
			// Every task that is not PENDING or DOWNLOADING is restarted, paused ones as well as
			// failed ones, with resetParts set to false.
			if (!(ts == TaskStatus.PENDING || ts == TaskStatus.DOWNLOADING)) {
				retryTask((VideoTask) activeTasks.get(i), false);
			}
		}
	}

	/**
	 * Pauses DOWNLOADING and PENDING tasks without the throttle that pauseDownloads applies.
	 */
	public final void pauseAllActive() {
		for (Object o : activeTasks) {
			if (((VideoTask) o).status == TaskStatus.DOWNLOADING || ((VideoTask) o).status == TaskStatus.PENDING) {
				pauseTask((VideoTask) o);
			}
		}
	}



	public final void pauseTask(VideoTask videotask) {
		if (service == null) return;
		try {
			// PAUSE is set locally first and survives later service updates, because updateTask
			// keeps a paused task's status; only retryTask, by setting PENDING, lets updates
			// change it again.
			videotask.status = TaskStatus.PAUSE;
			service.pauseTask(videotask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void updateTask(VideoTask videotask) {
		// Matches the incoming copy to a local task by index and copies its fields in; updates for
		// unknown ids are dropped.
		VideoTask task = findTaskById(videotask.index);
		if (task == null) return;
		task.downloadedBytes = videotask.downloadedBytes;
		task.speed = videotask.speed;
		task.resumeOffset = videotask.resumeOffset;
		task.progress = videotask.progress;
		task.filePath = videotask.filePath;
		task.totalSize = videotask.totalSize;
		task.video = videotask.video;
		task.statusText = videotask.statusText;
		task.segmentRatio0 = videotask.segmentRatio0;
		task.segmentRatio1 = videotask.segmentRatio1;
		task.segmentRatio2 = videotask.segmentRatio2;
		task.segmentRatio3 = videotask.segmentRatio3;
		task.segmentRatio4 = videotask.segmentRatio4;
		task.segmentRatio5 = videotask.segmentRatio5;
		task.segmentCount = videotask.segmentCount;
		// A paused task keeps PAUSE. Otherwise only DONE, FAILURE and DOWNLOADING are taken from
		// the service, so a PENDING report leaves the local status unchanged.
		if (task.status == TaskStatus.PAUSE) {
			Log.w("DownloadClient", "pase");
		} else {
			if (videotask.status == TaskStatus.DONE || videotask.status == TaskStatus.FAILURE || videotask.status == TaskStatus.DOWNLOADING) {
				task.status = videotask.status;
			} else {
				Log.w("DownloadClient", "state");
			}
		}
		if (observer != null) observer.onTaskChanged(task);
		if (task.status == TaskStatus.DONE) {
			// A task already in finishedTasks is not added twice; it is removed from activeTasks
			// either way.
			if (finishedTasks.contains(task)) Log.w("DownloadClient1", "State.DONE"); else finishedTasks.add(task);
			if (observer != null) observer.onTasksReset();
			activeTasks.remove(task);
			if (observer != null) observer.onTasksReset();
			if (refreshable != null) refreshable.onRefresh();
		}
		if (task.status == TaskStatus.DONE && task.video.isAPK()) {
			String filePath = task.filePath;
			try {
				File file = new File(filePath);
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setFlags(276824064);
				intent.setDataAndType(Uri.parse((new StringBuilder("file://")).append(file.toString()).toString()), "application/vnd.android.package-archive");
				BaseApplication.getAppContext().startActivity(intent);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		// Any other finished file is sent to the media scanner.
		if (task.status == TaskStatus.DONE && !task.video.isAPK()) {
			try {
				File file = new File(task.filePath);
				Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				intent.setData(Uri.fromFile(file));
				BaseApplication.getAppContext().sendBroadcast(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// The player plugin is installed from the task, and the task is then pushed back to the
		// service with its errorCode cleared.
		if (task.status == TaskStatus.DONE && task.video.isSO() && task.video.getTitle().equals("Video player plugin")) {
			VitamioHelper.installFromTask(task);
			task.errorCode = 0;
			startTask(task);
		}
		if (task.status == TaskStatus.DONE && task.video.isVID() && videoListener != null) {
			videoListener.onVideoTaskReady(task);
		}
	};


	/**
	 * Finished tasks are searched before active ones and the first match wins; nothing is searched
	 * while finishedTasks is null.
	 */
	public final VideoTask findTaskById(int id) {
		if (finishedTasks != null) {
			VideoTask t;
			for (Iterator i = finishedTasks.iterator(); i.hasNext();) {
				t = (VideoTask) i.next();
				if (t.index == id) return t;
			}
			for (Iterator i = activeTasks.iterator(); i.hasNext();) {
				t = (VideoTask) i.next();
				if (t.index == id) return t;
			}
		}
		return null;
	}		

	/**
	 * Uses the same search order as findTaskById; hash must not be null, since equals is called on
	 * it.
	 */
	public final VideoTask findTaskByHash(String hash) {
		if (finishedTasks != null) {
			VideoTask t;
			for (Iterator i = finishedTasks.iterator(); i.hasNext();) {
				t = (VideoTask) i.next();
				if (hash.equals(t.video.getHash())) return t;
			}
			for (Iterator i = activeTasks.iterator(); i.hasNext();) {
				t = (VideoTask) i.next();
				if (hash.equals(t.video.getHash())) return t;
			}
		}
		return null;
	}
	
	/**
	 * Only finished tasks are checked; any exception, such as a task whose video has no hash,
	 * gives null.
	 */
	public final VideoTask findFinishedTaskByHash(VideoItem videoItem) {
		try {
			for (Iterator i = finishedTasks.iterator(); i.hasNext();) {
				VideoTask t = (VideoTask) i.next();
				if (t.video.getHash().equals(videoItem.getHash())) return t;
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
			return null;
		}
		return null;
	}
	
	/**
	 * Checks active tasks, then finished ones, by hash; an exception during the scan reports
	 * false.
	 */
	public final boolean isTaskExisting(VideoItem videoitem) {
		try {
			for (Iterator i = activeTasks.iterator(); i.hasNext();) {
				if (((VideoTask) i.next()).video.getHash().equals(videoitem.getHash())) return true;
			}
			for (Iterator i = finishedTasks.iterator(); i.hasNext();) {
				if (((VideoTask) i.next()).video.getHash().equals(videoitem.getHash())) return true;
			}
		} catch (Exception e) { 
			return false; 
		}
		return false;
	}

	/**
	 * isFinished picks the list through getTasks, and only tasks marked selected are stopped.
	 * Walking from the end keeps indexes valid while items are removed. A task is removed only if
	 * stopTask did not throw, but its analytics event is logged either way.
	 */
	public final void deleteTasks(boolean deleteFiles, boolean isFinished) {
		List tasks = getTasks(isFinished);
		if (service != null) {
			for (int i = tasks.size() - 1; i >= 0; i--) {
				VideoTask t = (VideoTask) tasks.get(i);
				if (t.selected) {
					try {
						service.stopTask(t, deleteFiles);
						tasks.remove(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (t.status == TaskStatus.DONE) {
						Analytics.getInstance().logTask("video_delete", t);
					} else {
						Analytics.getInstance().logTask("task_delete", t);
					}
				}
			}
			if (observer != null) observer.onTasksReset();
			if (refreshable != null) refreshable.onRefresh();
		}
	}
	
	public final void retryTask(VideoTask videotask, boolean resetParts) {
		if (service != null) {
			try {
				// Restarting a FAILURE task counts as a manual retry on its video. Setting PENDING
				// lifts a local PAUSE, so updateTask accepts the service's statuses again.
				if (videotask.status == TaskStatus.FAILURE) { videotask.video.addManuallyCount(); }
				videotask.status = TaskStatus.PENDING;
				service.startTask(videotask, resetParts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onSettingChanged(String key, String value) {
		// Relayed only to the remote proxy: in one process the service shares AppConfig, and its
		// applySetting would call putSetting, and so this listener, again.
		if (service != null && !(service instanceof DownloadInterfaceStub)) {
			try {
				service.applySetting(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when any active task is PENDING or DOWNLOADING; paused or failed tasks do not count.
	 */
	public final boolean hasActiveTasks() {
		if (activeTasks != null) {
			for (Iterator i = activeTasks.iterator(); i.hasNext();) {
				switch (((VideoTask) i.next()).status) {
					case PENDING:
					case DOWNLOADING:
						return true;
					default:
						break;
				}
			}
		}
		return false;
	}

	/*
	 * Invoked when the remote service is connected, Fetch active and finished
	 * tasks.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {	
		service = DownloadInterfaceStub.asInterface(binder);
		try {
			// Analytics batches go through this client from now on; a failed callback registration
			// is logged, and the task lists still load.
			Analytics.getInstance().setSink(this);
			try {
				service.registerCallback(callback);
			} catch (Exception e) {
				Analytics.getInstance().logDebug("onServiceConnected.registerCallback", e.toString());
			}
			// New lists replace the old ones, so lists handed out earlier by getTasks stop
			// receiving updates. Finished tasks load first, then active ones, and observers are
			// told after each.
			activeTasks = new ArrayList();
			finishedTasks = new ArrayList();
			service.getTasks(finishedTasks, true);
			if (observer != null) observer.onTasksReset();
			service.getTasks(activeTasks, false);
			if (observer != null) observer.onTasksReset();
			if (refreshable != null) refreshable.onRefresh();
		} catch (Exception e) {
			Analytics.getInstance().logDebug("onServiceConnected", e.toString());
		}
	}

	/*
	 * When we disconnect, we simply tear down.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Unregistering over a dead connection can throw; the error is only logged, and the
		// reference is cleared either way.
		try {
			service.unregisterCallback(callback);
			Log.w("DownloadClient","onServiceDisconnected");
		} catch (Exception e) {
			Log.w("DownloadClient", e.toString());
		}
		service = null;
	}
}
