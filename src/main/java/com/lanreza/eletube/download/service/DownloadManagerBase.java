/*
 * Base of the download service binder: it keeps the registered client callbacks in a CallbackList,
 * counts listeners beside it, and broadcastTask sends a changed task to each client. After a
 * broadcast it may also log the task's download speed to analytics, spaced at least 31 seconds
 * apart.
 */
package com.lanreza.eletube.download.service;

import android.util.Log;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.download.VideoTask;

abstract class DownloadManagerBase extends DownloadInterfaceStub {
    CallbackList callbacks = new CallbackList(this);
    int listenerCount = 0;
    private long lastSpeedLogTime = 0L;

    final synchronized void onNoTask() {
        Log.w("xDownloadManager", "onNoTask");
    }

    /**
     * Synchronized because RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair
     * at a time.
     */
    final synchronized void broadcastTask(VideoTask task) {
        try {
            // 检查回调数量
            int count = callbacks.beginBroadcast();
            // With five or more callbacks nothing is sent and no speed is logged, but
            // finishBroadcast is still called to close the broadcast.
            if (count < 5) {
                for (int i = 0; i < count; i++) {
                    DownloadCallback callback = (DownloadCallback) callbacks.getBroadcastItem(i);
                    // A client whose process died throws here; the others still get the change.
                    try {
                        callback.onTaskChanged(task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callbacks.finishBroadcast();

                // 处理速度日志
                try {
                    long now = System.currentTimeMillis();
                    // Integer division: 30999 ms gives 30, which is not above 30, so at least 31
                    // seconds must pass between logs; the speed is logged truncated to a long.
                    if (task.speed > 0.0D && (now - lastSpeedLogTime) / 1000L > 30L) {
                        lastSpeedLogTime = now;
                        Analytics.getInstance().log("download_speed", "url", task.video.getUrl(), "speed", String.valueOf((long) task.speed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                callbacks.finishBroadcast();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void registerCallback(DownloadCallback callback) {
        // listenerCount is kept beside the list and counts down when a callback dies.
        listenerCount = listenerCount + 1;
        callbacks.register(callback);
    }

    @Override
    public final void unregisterCallback(DownloadCallback callback) {
        listenerCount = listenerCount - 1;
        callbacks.unregister(callback);
    }
}
