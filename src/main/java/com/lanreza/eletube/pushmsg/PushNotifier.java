/*
 * Central singleton of the push pipeline. pingServer sends the last stored id, and
 * PingResponseHandler and InsertMessagesTask save any new messages before calling fetchMessages.
 * Its FetchMessagesTask then hands displayable rows to showMessages. showMessages chooses, per
 * message, a text notification or an asynchronous image load, then marks the row shown and logs
 * it; ImageLoadListener later calls the picture builders or falls back to text. Every notification
 * uses msgId as both notification id and PendingIntent request code, and opens MainActivity with
 * nid and naction extras.
 */
package com.lanreza.eletube.pushmsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.MainActivity;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.utils.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNotifier {
    private static PushNotifier instance = null;
    /**
     * Package-visible so the tasks query and write through the same helper singleton.
     */
    PushMessageDBHelper dbHelper;
    /**
     * Application context from BaseApplication, used for every system service, intent and
     * RemoteViews here.
     */
    private Context context;

    private PushNotifier() {
        this.context = BaseApplication.getAppContext();
        this.dbHelper = PushMessageDBHelper.getInstance(this.context);
    }

    /**
     * Maps "2" to sound, "3" to vibrate and "4" to all defaults. Anything else, including null,
     * gives 0, which callers read as "leave defaults alone".
     */
    private static int styleToDefaults(String style) {
        if ("2".equals(style))
            return Notification.DEFAULT_SOUND;
        else if ("3".equals(style))
            return Notification.DEFAULT_VIBRATE;
        else if ("4".equals(style))
            return Notification.DEFAULT_ALL;
        return 0;
    }

    /**
     * Lazy double-checked singleton; constructing it also obtains the database helper singleton.
     */
    public static PushNotifier getInstance() {
        if (instance == null) {
            synchronized (PushNotifier.class) {
                if (instance == null)
                    instance = new PushNotifier();
            }
        }
        return instance;
    }

    /**
     * Returns null for a null array and an empty list for an empty one. JSON "style" becomes
     * showType and "show_type" becomes noticeType. Missing keys become 0 through optInt and
     * optLong, or an empty string through optString.
     */
    static List parseMessages(JSONArray jsonMessages) {
        List<PushMessage> parsed = null;
        if (jsonMessages != null) {
            parsed = new ArrayList<PushMessage>();
            for (int i = 0; i < jsonMessages.length(); i++) {
                JSONObject msg = jsonMessages.optJSONObject(i);
                int id = msg.optInt("id");
                String style = msg.optString("style");
                String position = msg.optString("show_position");
                String noticeType = msg.optString("show_type");
                String title = msg.optString("title");
                String message = msg.optString("msg");
                String image = msg.optString("image");
                long startTime = msg.optLong("show_begin_timestamp");
                long endTime = msg.optLong("show_end_timestamp");
                // Stays empty when the action key is absent or not an object; otherwise the whole
                // object is stored as JSON text.
                String action = "";
                JSONObject jsonAction = msg.optJSONObject("action");
                if (jsonAction != null)
                    action = jsonAction.toString();

                parsed.add(new PushMessage(id, style, position, noticeType, title, message, image, startTime, endTime, action));
            }
        }
        return parsed;
    }

    /**
     * Iterates in SparseArray index order, which is ascending msgId.
     */
    static void showMessages(PushNotifier notifier, SparseArray msgSparseArray) {
        for (int i = 0; i < msgSparseArray.size(); i++) {
            PushMessage msg = (PushMessage) msgSparseArray.valueAt(i);
            Bundle bundle = new Bundle();
            // Extras attached to the MainActivity intent: the id as text and the raw action JSON.
            bundle.putString("nid", String.valueOf(msg.getMsgId()));
            bundle.putString("naction", msg.getAction());
            // singlepic loads its image whenever one is given. fullpic also needs API 16, because
            // its layout goes into bigContentView. Text style, an empty image or an older API goes
            // straight to a text notification.
            if (msg.getShowType().equals(PushStyle.singlepic.toString()) && !msg.getImage().equals("")) {
                notifier.loadImageThenNotify(msg.getShowType(), msg.getNoticeType(), msg.getMsgId(), msg.getTitle(), msg.getMessage(), msg.getImage(), bundle);
            } else if (msg.getShowType().equals(PushStyle.fullpic.toString()) && !msg.getImage().equals("") && Build.VERSION.SDK_INT >= 16) {
                notifier.loadImageThenNotify(msg.getShowType(), msg.getNoticeType(), msg.getMsgId(), msg.getTitle(), msg.getMessage(), msg.getImage(), bundle);
            } else {
                notifier.showTextNotification(msg.getNoticeType(), msg.getMsgId(), msg.getTitle(), msg.getMessage(), bundle);
            }
            // Runs right after dispatch, before any image finishes loading, so later fetches
            // exclude the row whatever the listener ends up posting.
            notifier.dbHelper.markShown(msg.getMsgId());
            Analytics.getInstance().log("pushmsg_show", "id", Integer.valueOf(msg.getMsgId()));
        }
    }

    /**
     * Uses the legacy Notification constructor with setLatestEventInfo, and FLAG_AUTO_CANCEL
     * removes the notification when tapped. Passing msgId with FLAG_UPDATE_CURRENT keeps each
     * message's extras in its own PendingIntent. Reposting the same id refreshes them.
     */
    final void showTextNotification(String noticeType, int msgId, String title, String body, Bundle actionBundle) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtras(actionBundle);
            Notification notification = new Notification(R.drawable.ic_launcher, "Vid.Mate", System.currentTimeMillis());
            int defaults = styleToDefaults(noticeType);
            // Overwrites defaults only when styleToDefaults matched a value.
            if (defaults != 0)
                notification.defaults = defaults;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, title, body, pendingIntent);
            manager.notify(msgId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls init with a default configuration before each load, then loads asynchronously. The
     * listener receives every notification field because this method returns before the bitmap
     * arrives.
     */
    final void loadImageThenNotify(String showType, String noticeType, int msgId, String title, String body, String imageUrl, Bundle actionBundle) {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadListener(this, noticeType, msgId, title, body, actionBundle, showType));
    }

    /**
     * Builds through NotificationCompat, then replaces the collapsed view with
     * notification_singlepic, filled with title, body and bitmap. ImageLoadListener uses it below
     * API 16.
     */
    public final void showSinglePicNotification(String noticeType, int msgId, String title, String body, Bitmap imageBitmap, Bundle actionBundle) {
        Intent intent;
        Notification notification;
        RemoteViews contentView;
        try {
            intent = new Intent(context, MainActivity.class);
            intent.putExtras(actionBundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker("Vid.Mate").
                    setContentTitle(title).setContentText(body).setContentIntent(pendingIntent).setAutoCancel(true).build();
            int defaults = styleToDefaults(noticeType);
            if (defaults != 0)
                notification.defaults = defaults;
            // The RemoteViews is attached before it is filled; its set calls are recorded on the
            // same object, so they still appear when notify runs.
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_singlepic);
            notification.contentView = contentView;
            contentView.setTextViewText(R.id.tv_notify_title, title);
            contentView.setTextViewText(R.id.tv_notify_msg, body);
            contentView.setImageViewBitmap(R.id.iv_notify_image, imageBitmap);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(msgId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored lastid, defaulting to "0", to url_ping. PingResponseHandler processes the
     * reply and replaces the stored id with the reply's lastid.
     */
    public final void pingServer() {
        ApiRequest apiRequest = new ApiRequest();
        String lastId = PrefsHelper.getString("key_lastupdatetime", "0");
        apiRequest.params.add("lastid", lastId);
        apiRequest.configure("url_ping", 0, new PingResponseHandler(this));
        apiRequest.execute();
    }

    /**
     * Same layout as showSinglePicNotification, but applied through setContent and setDefaults on
     * the builder before build. ImageLoadListener picks it from API 16.
     */
    public final void showSinglePicCompat(String noticeType, int msgId, String title, String body, Bitmap imageBitmap, Bundle actionBundle) {
        Intent intent;
        try {
            intent = new Intent(context, MainActivity.class);
            intent.putExtras(actionBundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker("Vid.Mate").setContentTitle(title).setContentText(body).setAutoCancel(true);
            int defaults = styleToDefaults(noticeType);
            if (defaults != 0)
                builder.setDefaults(defaults);
            RemoteViews contentView;
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_singlepic);
            contentView.setTextViewText(R.id.tv_notify_title, title);
            contentView.setTextViewText(R.id.tv_notify_msg, body);
            contentView.setImageViewBitmap(R.id.iv_notify_image, imageBitmap);
            builder.setContent(contentView);
            builder.setContentIntent(pendingIntent);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(msgId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new FetchMessagesTask; cleanup, querying and display all happen there.
     */
    public final void fetchMessages() {
        new FetchMessagesTask(this).execute(new String[0]);
    }

    /**
     * Keeps the standard collapsed content and adds notification_fullpic as the expanded
     * bigContentView. That field exists from API 16, which is why showMessages routes fullpic here
     * only on 16 and later.
     */
    public final void showFullPicNotification(String noticeType, int msgId, String title, String body, Bitmap imageBitmap, Bundle actionBundle) {
        Intent intent;
        Notification notification;
        RemoteViews contentView;
        try {
            intent = new Intent(context, MainActivity.class);
            intent.putExtras(actionBundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker("Vid.Mate")
                    .setContentTitle(title).setContentText(body).setContentIntent(pendingIntent).setAutoCancel(true).build();
            int defaults = styleToDefaults(noticeType);
            if (defaults != 0)
                notification.defaults = defaults;
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_fullpic);
            notification.bigContentView = contentView;
            contentView.setTextViewText(R.id.notifyTitle, title);
            contentView.setTextViewText(R.id.notifyText, body);
            contentView.setImageViewBitmap(R.id.notifyImage, imageBitmap);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(msgId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
