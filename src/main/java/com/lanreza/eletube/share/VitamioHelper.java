/*
 * Manages the Vitamio native plugin: it builds the download item, prompts the user, queues or
 * resumes the download through DownloadClient, and installs a finished file on a background task.
 * The "vitamio" int setting records the steps: cancelling the prompt writes 0, requesting a
 * download writes 1, and finding the downloaded file writes 2. shouldPromptDownload reads this
 * setting to decide whether to ask again.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.utils.ApolloUtils;
import com.lanreza.eletube.utils.AsyncTaskHelper;
import com.lanreza.eletube.widgets.ConfirmDialog;

import io.vov.vitamio.Vitamio;

import java.io.File;

public final class VitamioHelper {
	static boolean installing = false;

	private static VideoItem createPluginItem() {
		int vitamioType = Vitamio.getVitamioType();
		if (vitamioType == -1)
			vitamioType = 71;
		// For example, type 71 gives the mapped "url_downloadso" base followed by "/71/libarm.so";
		// 71 is used whenever Vitamio reports -1.
		String url = DomainMapper.replaceDomains(AppConfig
				.getSetting("url_downloadso"))
				+ "/" + vitamioType + "/libarm.so";
		VideoItem video = new VideoItem();
		video.put("#title", "Video player plugin");
		video.put("@format", "so");
		video.put("@url", url);
		video.put("#picture_default", "-1");
		video.put("#check_type", String.valueOf(vitamioType));
		// The hash comes from the fixed title; downloadPlugin uses it to find an existing task.
		video.makeHash("Video player plugin");
		video.makeFileName();
		return video;
	}

	public static void showDownloadPrompt(Activity activity) {
		if (ApolloUtils.isApolloAvailable()) {
			// prompt download player plugin
			ConfirmDialog dlg = new ConfirmDialog(activity,
					"Download Player Plug-in(3.7MB)  to play video more smoothly.");
			dlg.setLeftButton("Cancel", new CancelDialogListener(dlg));
			dlg.setRightButton("Download", new VitamioDownloadListener(
					activity, dlg));
			dlg.show();
		}
	}

	public static void installFromTask(VideoTask task) {
		// Skips the call while VitamioInstallTask has its installing flag set.
		if (installing)
			return;

		System.out.println("vitamio initVitamio");

		// init vitamio so
		File file = new File(task.filePath);
		if (file.exists()) {
			AppConfig.putInt("vitamio", 2);
			Context appcontext = BaseApplication.getAppContext();
			if (!isInitialized(appcontext))
			{
				AsyncTaskHelper.executeAsyncTask(new VitamioInstallTask(
						appcontext, file, task), new String[0]);
			}
		}
	}

	public static boolean isInitialized(Context context) {
		boolean isOK = false;
		try {
			isOK = Vitamio.isInitialized(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isOK;
	}

	public static void showPlayErrorPrompt(Activity activity) {
		if (ApolloUtils.isApolloAvailable()) {
			if (shouldPromptDownload(activity)) {
				ConfirmDialog dlg = new ConfirmDialog(activity,
						"Play error. Needs to download Player Plug-in(3.7MB) to play this video.");
				dlg.setLeftButton("Cancel", new CloseDialogListener(dlg));
				dlg.setRightButton("Download", new VitamioRetryListener(dlg,
						activity));
				dlg.show();
			}
		}
	}

	public static void downloadPlugin(Context context) {
		if (!isInitialized(context)) {
			System.out.println("vitamio downloadVitamioSo");
			AppConfig.putInt("vitamio", 1);
			VideoItem video = createPluginItem();
			if (!DownloadClient.instance.isTaskExisting(video)) {
				DownloadClient.instance.addTask(video);
				Toast.makeText(context, R.string.download_add,
						Toast.LENGTH_LONG).show();
			} else {
				// For an existing task, a finished one is installed, a paused or failed one is
				// retried, and any other state is left alone.
				VideoTask task = DownloadClient.instance
						.findTaskByHash(video.getHash());
				if (task.status == TaskStatus.DONE)
					installFromTask(task);
				else if (task.status == TaskStatus.PAUSE
						|| task.status == TaskStatus.FAILURE)
					DownloadClient.instance.retryTask(task, false);
			}
		}
	}

	/**
	 * True only when the plugin is not initialized and either the setting is 0 or below, or it is
	 * 1 and no matching download task exists; a value of 2 or more does not prompt.
	 */
	public static boolean shouldPromptDownload(Context context) {
		if (!isInitialized(context)) {
			int vitamioPref = AppConfig.getInt("vitamio");
			if (vitamioPref > 0) {
				if (vitamioPref == 1) {
					VideoItem video = createPluginItem();
					if (!DownloadClient.instance.isTaskExisting(video))
						return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	static boolean initialize(Context context) {
		boolean isOK = false;
		try {
			isOK = Vitamio.initialize(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isOK;
	}
}
