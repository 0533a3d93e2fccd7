/*
 * Stores API replies as files in the directory named by the gPathCache setting, one file per key.
 * An entry is returned only while it is younger than the age the caller gives. Creating the
 * singleton starts a FileCacheCleaner thread that deletes files older than twelve days. ApiRequest
 * calls readCache before a request and writeCache after a valid reply.
 */
package com.lanreza.eletube.net;

import android.util.Log;

import com.lanreza.eletube.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 简单的文件缓存系统 (自动清除过期缓存)
 */
public final class FileCache {
	private static FileCache instance = null;
	private File cacheDir;

	public static FileCache getInstance() {
		if (instance == null) instance = new FileCache();
		return instance;
	}

	private FileCache() {
		this.cacheDir = new File(AppConfig.getSetting("gPathCache"));
		new Thread(new FileCacheCleaner(this)).start();
	}

	private File fileFor(String key) {
		return new File(cacheDir, key);
	}

	public final void writeCache(String key, String output) {
		File cacheFile = fileFor(key);
		try {
			// Opening with append set to false replaces any older entry for the same key.
			FileOutputStream out = new FileOutputStream(cacheFile, false);
			out.write(output.getBytes());
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void deleteCache(String key) {
		new File(cacheDir, key).delete();
	}

	public final String readCache(String key, long expiresIn) {
		File cacheFile = fileFor(key);
		String responseFromCache = null;
		if (cacheFile == null || !cacheFile.exists() || !cacheFile.isFile()) return null;
		// expiresIn is in seconds, and an entry is stale once its age reaches it; e.g. 3600
		// rejects a file written an hour ago. A negative expiresIn skips the age check.
		if ((System.currentTimeMillis() - cacheFile.lastModified()) / 1000 >= expiresIn && expiresIn >= 0) return null;
		try {
			int input = 0;
			byte[] buffer = new byte[1024];
			FileInputStream fis = new FileInputStream(cacheFile);
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			while ((input = fis.read(buffer)) != -1) sb.write(buffer, 0, input);
			fis.close();
			// Decodes with the platform default charset, the same one writeCache encodes with.
			responseFromCache = sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Null when the file is missing, stale or unreadable.
		return responseFromCache;
	}
	
	public final void clearExpired(){
		long currentTime = System.currentTimeMillis();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Uses the absolute distance from now, so files dated in the future also count;
				// the limit below is 12 days in milliseconds.
				long age = file.lastModified() - currentTime;
				if (age < 0) age = -age;
				if (age > 1000l * 60 * 60 * 24 * 12) {
					Log.w("FileCache", "delete:" + file.getAbsolutePath());
					file.delete();
				}
			}
		}		
	}
	
	public final void clearAll(){
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}		
	}
}
