/*
 * Installs a downloaded plugin in the background: it copies the file to "libs/libarm.so" under the
 * app data directory, then initializes Vitamio. Back on the main thread it shows a toast on
 * success and logs the result with the task's "#check_type". VitamioHelper.installing is raised
 * when the work starts and lowered in onPostExecute.
 */
package com.lanreza.eletube.share;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.utils.AppPaths;
import com.lanreza.eletube.utils.AppUtils;

import java.io.File;

final class VitamioInstallTask extends AsyncTask {

	final Context context;
	final File file;
	final VideoTask task;

	VitamioInstallTask(Context context, File file, VideoTask task) {
		super();
		this.context = context;
		this.file = file;
		this.task = task;
	}

	protected final Object doInBackground(Object params[]) {
		boolean success = false;
		VitamioHelper.installing = true;

		String libDir = AppPaths.getDataDir(context) + "libs/";
		String soFilePath = libDir + "libarm.so";

		// A file sitting where the libs directory should be is deleted, and so is a directory
		// sitting at the libarm.so path, so that mkdirs and the copy can go ahead.
		File f = new File(libDir);
		if (f.exists() && !f.isDirectory())
			f.delete();

		if (!f.exists())
			f.mkdirs();

		f = new File(soFilePath);
		if (f.exists() && !f.isFile())
			f.delete();

		int result = AppUtils.copyFile(file.getAbsolutePath(),
				f.getAbsolutePath());
		// Only a copyFile result of 0 leads to initialization; any other code reports failure.
		if (result == 0) {
			success = VitamioHelper.initialize(context);
		}

		return Boolean.valueOf(success);
	}

	protected final void onPostExecute(Object result) {
		boolean success = ((Boolean) result).booleanValue();
		VitamioHelper.installing = false;

		String type = (String) task.video.get("#check_type");

		if (success) {
			Toast.makeText(context, "Video player plugin install success!",
					Toast.LENGTH_LONG).show();
			Analytics.getInstance().log("vitamio_init", "type", type, "result",
					"success");
			System.out.println("vitamio init success");
		} else {
			Analytics.getInstance().log("vitamio_init", "type", type, "result",
					"fail");
			System.out.println("vitamio init fail");
		}
	}

}
