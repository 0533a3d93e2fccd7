/*
 * Android service that owns one DownloadManager, built in onCreate and returned to every client
 * that binds. For as long as it lives it keeps a ProcessBroadcastReceiver registered for the
 * DOMAIN action. Start commands move it into and out of the foreground, with a notification that
 * shows the counts passed in. START_STICKY asks the system to recreate it after it is killed.
 * onDestroy undoes onCreate: it unregisters the receiver, cancels the app's notifications and
 * leaves the foreground.
 */
package com.lanreza.eletube.download.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.receiver.ProcessBroadcastReceiver;

/**
 * Hosts DownloadManager as the binder. ACTION_START_FOREGROUND, with "downloading" and "completed"
 * counts, makes it foreground. ACTION_STOP_FOREGROUND ends that.
 */
public class DownloadService extends Service {


    private ProcessBroadcastReceiver processReceiver;

    /**
     * Built with this service as its context and handed out unchanged on each bind.
     */
    private DownloadManager binder;

    public DownloadService() {
    }

    /**
     * stopForeground(true) also removes the foreground notification; an exception is only logged,
     * so callers carry on.
     */
    private 	void stopForegroundService(){
        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public IBinder onBind(Intent intent) {

        Log.d("DownloadService", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DownloadService", "onCreate");
        AppConfig.init(this);

        Analytics.getInstance().initForeground();

        binder = new DownloadManager(this);
        // A failed receiver registration is only logged, and the service still starts with the
        // manager in place.
        try {
            processReceiver = new ProcessBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lanreza.eletube.action.DOMAIN");
            registerReceiver(processReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        Log.d("DownloadService", "onDestroy");
        try {
            // Unregistering comes first in the same try block, so if it throws, the notification
            // cancel and foreground stop below are skipped.
            unregisterReceiver(processReceiver);
            //取消通知
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            stopForegroundService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("DownloadService", "onStartCommand");

        // The system passes a null intent when it restarts the sticky service; the service then
        // just keeps running.
        if (intent != null){
            if("ACTION_START_FOREGROUND".equals(intent.getAction())) {
                // Both counts default to 0 when absent; downloading 3 and completed 1 give the
                // text "downloading 3 completed 1".
                int downloading = intent.getIntExtra("downloading",0);
                int completed = intent.getIntExtra("completed",0);

                // A failure while building or posting the notification is only logged, and the
                // foreground state stays as it was.
                try {
                    Notification notification = new Notification(R.drawable.ic_launcher, "Tasks Downloading...", 0L);
                    Intent appIntent = new Intent(this, MainActivity.class);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, appIntent, 0);
                    notification.setLatestEventInfo(this, "Tasks Downloading...", "downloading " + downloading + " completed " + completed, pendingIntent);
                    // The id is fixed, so each start action replaces the same notification with
                    // fresh counts.
                    startForeground(Integer.MAX_VALUE, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (
                    "ACTION_STOP_FOREGROUND".equals(intent.getAction())) {
                stopForegroundService();
            }
        }

        return START_STICKY;
    }

}
