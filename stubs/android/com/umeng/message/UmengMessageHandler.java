// Stand-in for the Umeng push SDK's UmengMessageHandler (stubs/android): PushAgent hands it each push that
// the stand-in server queued for this device: custom messages to dealWithCustomMessage, notifications to
// dealWithNotificationMessage. The helpers read the push item: "icon"/"largeIcon" (drawable names),
// "playSound"/"playVibrate"/"playLights" (default true), "sound" (a uri).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The notification to show, or null to have one built from the message. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        int icon = getSmallIconId(context, msg);
        if (notification == null) {
            if (icon <= 0) {
                return;
            }
            // The built notification gets no large icon and no custom sound, since getLargeIcon
            // and getSound are never called here. The Umeng SDK's handler uses these hooks when it
            // builds a notification.
            notification = new Notification.Builder(context).setSmallIcon(icon)
                    .setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true).build();
        }
        notification.contentIntent = getClickPendingIntent(context, msg);
        notification.deleteIntent = getDismissPendingIntent(context, msg);
        notification.defaults = getNotificationDefaults(context, msg);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(msg.getRaw().optString("msgId", String.valueOf(msg.getRaw())).hashCode(), notification);
    }

    private static int drawable(Context context, String name) {
        return name == null || name.isEmpty() ? 0
                : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The push's "icon" drawable, else the app's icon; -1 when there is none. */
    public int getSmallIconId(Context context, UMessage msg) {
        int id = drawable(context, msg.getRaw().optString("icon", null));
        if (id == 0) {
            id = context.getApplicationInfo().icon;
        }
        return id > 0 ? id : -1;
    }

    /** The push's "largeIcon" drawable, or null. */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        int id = drawable(context, msg.getRaw().optString("largeIcon", null));
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Opens the push's activity with the push's extra values, or, when it names none, hands the
     * click to the registered UmengNotificationClickHandler.
     */
    public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
        if (msg.activity != null && !msg.activity.isEmpty()) {
            Intent intent = new Intent().setClassName(context, msg.activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JSONObject extra = msg.getRaw().optJSONObject("extra");
            if (extra != null) {
                for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    intent.putExtra(key, extra.optString(key));
                }
            }
            return PendingIntent.getActivity(context, msg.getRaw().toString().hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return PushAgent.getInstance(context).notificationEvent(PushAgent.EVENT_CLICK, msg);
    }

    /** Records the dismissal through UTrack. */
    public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
        return PushAgent.getInstance(context).notificationEvent(PushAgent.EVENT_DISMISS, msg);
    }

    public int getNotificationDefaults(Context context, UMessage msg) {
        JSONObject item = msg.getRaw();
        return (item.optBoolean("playSound", true) ? Notification.DEFAULT_SOUND : 0)
                | (item.optBoolean("playVibrate", true) ? Notification.DEFAULT_VIBRATE : 0)
                | (item.optBoolean("playLights", true) ? Notification.DEFAULT_LIGHTS : 0);
    }

    /** The push's "sound" uri, or null for the default sound. */
    public Uri getSound(Context context, UMessage msg) {
        String sound = msg.getRaw().optString("sound", "");
        return sound.isEmpty() ? null : Uri.parse(sound);
    }
}
