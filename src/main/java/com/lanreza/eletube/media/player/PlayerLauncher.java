/*
 * Starts playback of catalog items and downloaded tasks, either in NewPlayerActivity or in an
 * outside app through an ACTION_VIEW intent, choosing by the stored "@ppt", "M3U8Plyaer" and
 * "playResumeSetting" values. showPlayOptions shows a choice dialog whose listeners call back into
 * playInternal or playExternal and may store the choice. playTask may ask whether to resume, with
 * StartOverListener and ResumeListener finishing the launch through startPlayer. The static
 * backgroundPlay flag is shared with the dialog listeners.
 */
package com.lanreza.eletube.media.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.media.player.activity.NewPlayerActivity;
import com.lanreza.eletube.media.player.activity.controller.PlayingType;
import com.lanreza.eletube.media.player.proxy.LocalHttpServer;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.widgets.ExitDialog;

import java.io.File;

public final class PlayerLauncher {
	private static PlayerLauncher instance = null;
	public VideoTask currentTask;
	PlayingType playingType;
	/**
	 * Set by BackgroundCheckListener and read by ExternalChoiceListener to decide whether the
	 * external choice is stored.
	 */
	static boolean backgroundPlay = false;

	/**
	 * Synchronized so that two first calls made at the same time cannot create two instances.
	 */
	public static synchronized PlayerLauncher getInstance() {
		if (instance == null) {
			instance = new PlayerLauncher();
		}
		return instance;
	}

	public static void play(Activity activity, VideoItem item) {
		// With "@ppt" at 1 the URL goes out with no MIME type; otherwise an item whose "@format"
		// is "mp3", in any letter case, launches nothing.
		if (AppConfig.getInt("@ppt") == 1) {
			openExternal(activity, item.getUrl(), null);
		} else {
			String format = (String) item.get("@format");
			if (format == null || !format.toLowerCase().equals("mp3")) {
				NewPlayerActivity.startPlayerWithItem(activity, item);
			}
		}
	}

	/** 打开外部播放器 */
	private static void openExternal(Context context, String url, String type) {
		// Any failure to start the activity, such as no app taking the intent, is logged and shown
		// as a toast.
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse(url), type);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context,
					"Can't be played. please select internal player.",
					Toast.LENGTH_LONG).show();
		}
	}

	static void startPlayer(Activity context, VideoTask task) {
		NewPlayerActivity.startPlayer(context, task);
	}

	public static void showPlayOptions(final Activity activity,
			final VideoTask task) {
		// A stored 2 comes from ExternalChoiceListener with the background box ticked, and it
		// skips the dialog.
		if (AppConfig.getInt("M3U8Plyaer") == 2) {
			playExternal(activity, task);
		} else {
				// Cleared for each dialog so an earlier tick does not carry over.
				backgroundPlay = false;
				View view = LayoutInflater.from(activity).inflate(R.layout.select_dialog, null);
				Dialog alertdialog = new FullscreenDialog(activity);
				// Outside touches and cancel are off; FullscreenDialog still closes on back, and
				// either radio listener closes it after launching.
				alertdialog.setCancelable(false);
				alertdialog.setCanceledOnTouchOutside(false);
				alertdialog.setContentView(view);
				CheckBox chkBackground = (CheckBox) view
						.findViewById(R.id.chkBackground);
				chkBackground
						.setOnCheckedChangeListener(new BackgroundCheckListener());
				RadioButton radioButton1 = (RadioButton) view
						.findViewById(R.id.radioButton1);
				RadioButton radioButton2 = (RadioButton) view
						.findViewById(R.id.radioButton2);
				radioButton1.setOnCheckedChangeListener(new DefaultChoiceListener(activity, task, alertdialog));
				radioButton2.setOnCheckedChangeListener(new ExternalChoiceListener(activity, task, alertdialog));
				alertdialog.show();
		}
	}

	static void playExternal(Activity activity, VideoTask task) {
		if (task.errorCode < 0)
			task.errorCode = 0;
		// The file is reached through the local server: its absolute path is appended to
		// LocalHttpServer.baseUrl.
		String url = LocalHttpServer.baseUrl
				+ new File(task.filePath).getAbsolutePath();
		LocalHttpServer.getInstance();
		Intent intentPlayer = new Intent();
		intentPlayer.setAction(Intent.ACTION_VIEW);
		intentPlayer.setData(Uri.parse(url));
		activity.startActivity(intentPlayer);
	}

	/** The internal player for a downloaded M3U8: type 0 with the playlist's local server URL. */
	static void playInternal(Activity activity, VideoTask task) {
		LocalHttpServer.getInstance();
		Intent intent = new Intent(activity, NewPlayerActivity.class);
		intent.putExtra("videoType", 0);
		intent.putExtra("videoEntity", (android.os.Parcelable) task);
		intent.putExtra("videoUrl", LocalHttpServer.baseUrl + new File(task.filePath).getAbsolutePath());
		intent.putExtra("m3u8", true);
		activity.startActivityForResult(intent, 1);
	}

	/** 播放本地视频或者音频文件 */
	public final void playTask(final Activity activity, final VideoTask task) {
		boolean externalPlayer = AppConfig.getInt("@ppt") == 1;
		String filePath = task.filePath;
		if (externalPlayer) {
			// The MIME subtype comes from the lower-cased extension, e.g. "/sd/Song.M4A" gives
			// "audio/m4a"; an unlisted extension leaves only "audio/" or "video/".
			String type = "";
			if (AppUtils.isAudioFile(filePath)) {
				if (filePath.toLowerCase().endsWith(".mp3")) {
					type = "mp3";
				} else if (filePath.toLowerCase().endsWith(".m4a")) {
					type = "m4a";
				} else if (filePath.toLowerCase().endsWith(".aac")) {
					type = "aac";
				}
				openExternal(activity, Uri.fromFile(new File(filePath)).toString(), "audio/" + type);
			} else {
				if (filePath.toLowerCase().endsWith(".mp4")) {
					type = "mp4";
				} else if (filePath.toLowerCase().endsWith(".3gp")) {
					type = "3gp";
				} else if (filePath.toLowerCase().endsWith(".mov")) {
					type = "mov";
				} else if (filePath.toLowerCase().endsWith(".wmv")) {
					type = "wmv";
				}
				openExternal(activity, Uri.fromFile(new File(filePath)).toString(), "video/" + type);
			}
		} else if (!AppUtils.isAudioFile(filePath)) {// 如果是视频
			// A stored 1 always starts over by setting errorCode to -1, and a stored 2 keeps the
			// task as it is; otherwise a positive errorCode asks the user.
			int playResumeSetting = AppConfig.getInt("playResumeSetting");
			if (playResumeSetting == 1) {
				task.errorCode = -1;
				NewPlayerActivity.startPlayer(activity, task);
			} else if (playResumeSetting == 2) {
				NewPlayerActivity.startPlayer(activity, task);
			} else if (task.errorCode > 0) {
				// Ticking the dialog's box makes the chosen button store 1 or 2, so later calls
				// skip this prompt.
				final ExitDialog alertDialog = new ExitDialog(activity,
						"Do you wish to resume from where you stopped?");
				alertDialog.setBackgroundDownloadText("Use by default");
				alertDialog.setOkButton("Start Over", new StartOverListener(this, alertDialog, task, activity));
				alertDialog.setCancelButton("Resume", new ResumeListener(this, alertDialog, activity, task));
				alertDialog.show();
			} else {
				NewPlayerActivity.startPlayer(activity, task);
			}
		}
	}

	/** 播放本地视频 */
	public final void playLocalFile(Activity activity, VideoTask task) {
		File file = new File(task.filePath);
		// A missing path or a directory only shows the toast and leaves currentTask unchanged.
		if (!file.isFile()) {
			Toast.makeText(activity, "The file has been deleted",
					Toast.LENGTH_LONG).show();
		} else {
			currentTask = task;
			playingType = PlayingType.PlayingType_PerPlay;
			NewPlayerActivity.startPlayerWithUrl(activity, task,
					file.getAbsolutePath());
		}
	}
}
