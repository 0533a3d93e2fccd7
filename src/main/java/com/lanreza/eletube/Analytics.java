/*
 * Builds analytics events as flat lists and hands each one to a sink, holding them in memory until
 * a sink exists. Every event starts with the action, the "network_type" setting and the time in
 * seconds, followed by name/value string pairs. logTask, logDebug and log all go through the
 * synchronized write, which checks the arguments, logs the event and calls send. initBackground
 * and initForeground always install a new uploader, while setSink only fills an empty slot. Events
 * sent while no sink is set wait in tempList and are passed on, in order, ahead of the first event
 * sent after a sink exists.
 */
package com.lanreza.eletube;

import android.util.Log;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.model.NameValue;
import com.lanreza.eletube.model.NameValueList;
import com.lanreza.eletube.net.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public final class Analytics {
    AnalyticsSink sink;
    /**
     * Created on the first getInstance call and reused after that.
     */
    static Analytics instance;
    ApiRequest pending;
    /**
     * Counts every logDebug call, so only the first 20 debug events of the process are written.
     */
    int count = 0;

    private Analytics() {
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Any action other than the four task actions writes nothing. The failure and delete events
     * carry task.downloadedBytes, and the success event carries task.totalSize.
     */
    public final void logTask(String action, VideoTask task) {
        if (action.equals("task_add")) {
            String fileInfo = task.video.toFileInfoJsonString();
            this.write(action, "videoinfo", task.video.toVideoinfoJsonString(), "fileinfo", fileInfo);
        } else if (action.equals("task_delete")) {
            String fileInfo = task.video.toFileInfoJsonString();
            String videoInfo = task.video.toVideoinfoJsonString();
            this.write(action, task.video.toNameValueList("totaltime", "totaltimes", "manually"), "videoinfo", videoInfo, "fileinfo", fileInfo, "completedlength", task.downloadedBytes);
        } else if (action.equals("task_download_fail")) {
            String fileInfo = task.video.toFileInfoJsonString();
            String videoInfo = task.video.toVideoinfoJsonString();
            NameValueList info = task.video.toNameValueList("totaltime", "totaltimes", "manually", "errorinfo");
            // first_error2 is set only when it is still 0 and time_add2 is known, so it records
            // the time to the first failure once. For example, added at 1000000 ms and failing at
            // 1045000 ms stores 45000, and later failures leave it alone.
            long error = task.video.getLong("first_error2", 0);
            long time = task.video.getLong("time_add2", 0);
            if (error == 0 && time != 0) {
                long timeDuration = System.currentTimeMillis() - time;
                task.video.setLong("first_error2", timeDuration);
                info.add("first_error2", "" + timeDuration);
                Log.w("kTimeForFirstError", "" + timeDuration);
            }
            this.write(action, info, "videoinfo", videoInfo, "fileinfo", fileInfo, "completedlength", task.downloadedBytes);
        } else if (action.equals("task_download_succ")) {
            String fileInfo = task.video.toFileInfoJsonString();
            String videoInfo = task.video.toVideoinfoJsonString();
            this.write(action, task.video.toNameValueList("totaltime", "totaltimes", "manually"), "videoinfo", videoInfo, "fileinfo", fileInfo, "filelength", task.totalSize);
        }
    }

    public final void logDebug(String where, String log) {
        ++count;
        if (count <= 20) {
            this.write("debug", "where", where, "log", log);
        }
    }

    /**
     * args are alternating name and value, or NameValueList items, in the same form write accepts.
     */
    public final void log(String action, Object... args) {
        write(action, args);
    }

    /**
     * A sink already installed is kept. initBackground and initForeground overwrite it regardless.
     */
    public final void setSink(AnalyticsSink sink) {
        if (this.sink == null) {
            this.sink = sink;
        }
    }

    public final void initBackground() {

        sink = new AnalyticsUploader(this, true);
        pending = new ApiRequest();
    }

    public final void initForeground() {
        sink = new AnalyticsUploader(this, false);
        pending = new ApiRequest();
    }

    /**
     * Nothing is recorded while the "ane" setting is false. A String argument is a name and takes
     * the next argument as its value; a null value becomes "null" and any other value goes through
     * toString. For example, write("header", "from", "home") gives [header, network type, seconds,
     * from, home]. An argument that is neither a String nor a NameValueList drops the whole event.
     * A trailing name with no value runs past the array, and the catch drops that event too.
     */
    final synchronized void write(String action, Object... args) {
        if (AppConfig.getBoolean("ane")) {
            try {
                ArrayList event = new ArrayList();
                event.add(action);
                event.add(AppConfig.getSetting("network_type"));
                event.add(String.valueOf(System.currentTimeMillis() / 1000L));

                for(int i = 0; i < args.length; ++i) {
                    Object o = args[i];
                    if(o instanceof NameValueList) {
                        for (NameValue nv : (NameValueList)o) {
                            event.add(nv.name);
                            event.add(nv.value);
                        }
                    } else {
                        if(!(o instanceof String)) {
                            Log.w("Analytics", "erro params");
                            return;
                        }

                        Object obj = args[i + 1];
                        if(obj == null) {
                            obj = "null";
                        }

                        event.add(o);
                        if(obj instanceof String) {
                            event.add(obj);
                        } else {
                            event.add(obj.toString());
                        }
                        ++i;
                    }
                }
                Log.w("Ana-add", "---action[" + event.get(0) + "][" + event.get(1) + "][" + event.get(2) + "]");
                for(int i = 3; i < event.size(); i += 2) {
                    Log.w("Ana-add", "---add:" + event.get(i) + "=" + event.get(i + 1));
                }
                Log.w("Ana-add", "--------");
                this.send(event);
            } catch (Exception e) {

            }
        }
    }

    public final void send(List list) {
        ArrayList batch = list instanceof ArrayList ? (ArrayList) list : new ArrayList(list);
        if (sink == null) {
            Log.w("Analytics", "mAnalyticsIInf==null");
            // With no sink, the event is held in memory instead of being lost.
            if (this.tempList == null) {
                this.tempList = new ArrayList();
            }
            this.tempList.add(batch);
        } else {
            // Held events go out before the new one, which keeps the original order.
            if (this.tempList != null) {
                Log.w("Analytics", "mTempList!=null");
                for(Object temp : tempList) {
                    sink.onBatchReady((ArrayList)temp);
                }
                this.tempList = null;
            }
            sink.onBatchReady(batch);
        }

    }

    /**
     * Events waiting for a sink. It is null whenever none are waiting.
     */
    ArrayList tempList;
}
