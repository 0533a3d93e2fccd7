/*
 * Downloads the update APK from owner.apkUrl into a "download" folder on external storage and
 * reports to owner.handler: 1 for each progress step, 2 at the end of the stream, 4 on any
 * exception. The loop stops when owner.cancelled becomes true. For forced updates it closes the
 * owner's progress dialog when done. Nothing is downloaded when external storage is not mounted.
 */
package com.lanreza.eletube.share;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloadThread extends Thread {
	final UpdateManager owner;

	FileDownloadThread(UpdateManager updateManager) {
		super();
		owner = updateManager;
	}

	@Override
	public final void run() {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String storageDir = (new StringBuilder()).append(
						Environment.getExternalStorageDirectory()).append("/")
						.toString();
				owner.saveDir = (new StringBuilder()).append(storageDir)
						.append("download").toString();

				URL url = new URL(owner.apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int filesize = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(owner.saveDir);
				if (!file.exists()) {
					file.mkdir();
				}

				File apkFile = new File(owner.saveDir, owner.apkName);
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buffer[] = new byte[1024];
				do {
					int numread = is.read(buffer);
					count += numread;
					// For example, 512000 of 1024000 bytes gives 50. A progress message is sent
					// only after a gain of at least 2 points.
					int progress = (int) ((float) count / (float) filesize * 100F);

					if (progress - owner.progress >= 2) {
						owner.progress = progress;
						owner.handler.sendEmptyMessage(1);
					}

					// read returns -1 at end of stream; the check comes before the write, so that
					// value never reaches write.
					if (numread <= 0) {
						owner.handler.sendEmptyMessage(2);
						// 下载完成
						break;
					}

					fos.write(buffer, 0, numread);

				} while (!owner.cancelled); // 点击取消就停止下载.

				fos.close();
				is.close();
			}
		} catch (Exception e) {
			owner.handler.sendEmptyMessage(4);
			e.printStackTrace();
		}
		if (owner.force && owner.progressDialog != null) {
			// close dialog
			owner.progressDialog.dismiss();
		}
	}
}
