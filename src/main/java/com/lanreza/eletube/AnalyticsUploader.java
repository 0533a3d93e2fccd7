/*
 * Saves analytics events to disk and uploads them in batches, with at most one request in flight.
 * Each event is added to the current LogBatch, which is rewritten to its file after every event.
 * When the batch is due it moves to the queue, which is capped at 200 batches. flush sends the
 * oldest queued batch as JSON when no request is pending and the network is up; UploadCallback
 * clears the request and flushes again on success. A daemon Timer posts flush to the handler every
 * 60 seconds, and batch files left from earlier runs are queued again at construction.
 */
package com.lanreza.eletube;

import android.os.Handler;
import android.util.Log;

import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.utils.UuidGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

final class AnalyticsUploader implements AnalyticsSink {
    final Analytics owner;
    Handler handler;
    File logDir;
    Timer timer;
    LogBatch current;
    ArrayList batches;
    /**
     * Non-null while an upload is in flight, which blocks further sends until UploadCallback
     * clears it.
     */
    ApiRequest request;

    /**
     * The isSub flag picks the "/sub" subfolder, so the two modes keep separate files. new
     * Handler() binds to the constructing thread's Looper, and that is where timed flushes run.
     */
    public AnalyticsUploader(Analytics owner, boolean isSub) {
        this.owner = owner;
        current = null;
        handler = new Handler();

        this.batches = new ArrayList();
        this.timer = new Timer(true);
        this.timer.schedule(new FlushTimerTask(this, owner), 60000L, 60000L);
        this.logDir = new File(AppConfig.getSetting("gPathLog") + (!isSub ? "" : "/sub"));
        if (!this.logDir.exists()) {
            this.logDir.mkdirs();
        }
        File[] files = logDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null && file.exists() && file.isFile()) {
                    LogBatch batch = new LogBatch();
                    batch.load(this.logDir, file.getName());
                    // A file that could not be read yields an empty batch, and its file is deleted
                    // instead of queued.
                    if (batch.size() == 0) {
                        batch.delete(this.logDir);
                    } else {
                        this.batches.add(batch);
                    }
                }
            }

        }

    }

    @Override
    public final synchronized void onBatchReady(ArrayList batch) {
        if (this.current == null) {
            current = new LogBatch();
            this.current.batchId = UuidGenerator.randomUuid();
        }

        this.current.appendEntry(batch);
        this.current.save(this.logDir);
        this.flush();
    }

    final synchronized void flush() {

        LogBatch batch;
        if (this.current != null && this.current.isFlushDue()) {
            synchronized (this.batches) {
                // When 200 batches are queued, the current one leaves memory but its saved file
                // remains, so it is queued again on the next start.
                if (batches.size() < 200) {
                    this.batches.add(this.current);
                }

            }
            this.current = null;
        }

        if (this.request == null && AppConfig.hasActiveNetwork()) {
            synchronized(this.batches) {
                if(this.batches.size() != 0) {
                    batch = (LogBatch)this.batches.get(0);
                    Log.w("Analytics", "sendToServer count=" + batch.size());

                    String logdata;
                    try {
                        JSONArray events = new JSONArray();
                        // Each event becomes {"action_code", "network_type", "log_time",
                        // "log_content"}. For example, [header, n, t, from, home, action, search]
                        // gives log_content {"from":"home","action":"search"}.
                        for (Object item : batch) {
                            ArrayList event = (ArrayList)item;
                            JSONObject o = new JSONObject();
                            o.put("action_code", event.get(0));
                            o.put("network_type", event.get(1));
                            o.put("log_time", event.get(2));
                            Log.w("Analytics", "send action:" + o.toString());
                            if(event.size() > 3) {
                                JSONObject content = new JSONObject();
                                for(int i = 3; i < event.size(); i += 2) {
                                    content.put((String)event.get(i), event.get(i + 1));
                                }
                                o.put("log_content", content);
                            }
                            events.put(o);
                        }
                        logdata = events.toString();
                    } catch (Exception ex) {
                        return;
                    }

                    this.request = new ApiRequest();
                    this.request.params.add("request_time", String.valueOf(System.currentTimeMillis() / 1000L));
                    this.request.params.add("log_id", ((LogBatch)this.batches.get(0)).batchId);
                    this.request.params.addEncrypt("log_data", logdata);
                    // The callback keeps this exact batch so that only it is removed when the
                    // upload succeeds.
                    this.request.configure("url_log", 0, new UploadCallback(this, batch));
                    this.request.executeAsync();
                }
            }
        }

    }


}
