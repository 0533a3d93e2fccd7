/*
 * Runs FileCache.clearExpired on the thread the cache starts when it is first created.
 */
package com.lanreza.eletube.net;

final class FileCacheCleaner implements Runnable {
	final FileCache cache;
	FileCacheCleaner(FileCache fileCache) {
		cache =  fileCache;
	}
	public final void run() {
		cache.clearExpired();
	}
}
