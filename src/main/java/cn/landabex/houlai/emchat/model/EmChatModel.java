/*
 * Turns incoming chat messages into a system notification and a notification sound, and clears
 * them again. init must run first, since it fills in the context, package name, notification
 * manager and templates that the other methods use. onNewMessage drops silent messages, posts a
 * notification under one of two ids depending on whether the app is in the foreground, then plays
 * the alert. A message from the open chat's partner only plays the alert. The message and sender
 * counters grow with each notification until reset clears them and cancels both notifications.
 */
package cn.landabex.houlai.emchat.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import cn.landabex.houlai.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Chat notifier: raises a system notification for new chat messages, plays the alert, and
 * cancels its notifications.
 */
public class EmChatModel {

    protected Context context;

    /**
     * [0..5] the text after the sender's name per message type (text, image, voice, location,
     * video, file); [6] the summary with %1 senders and %2 messages.
     */
    protected String[] messageTemplates;

    protected NotificationInfoProvider notificationInfoProvider;

    protected String packageName;

    /**
     * Fixed id reused for every background notification, so each new message replaces the previous
     * notification instead of stacking.
     */
    protected int notifyId = 341;

    /**
     * Separate id used while the app is in the foreground. cancelNotification removes both.
     */
    protected int foregroundNotifyId = 365;

    /**
     * Grows by one per notification sent. Only reset sets it back to 0.
     */
    protected int notificationCount;

    /**
     * Distinct sender ids since the last reset. Because it is a set, repeated messages from one
     * sender count once.
     */
    protected Set<String> fromUsers = new HashSet<String>();

    protected NotificationManager notificationManager;

    /**
     * Time of the last sound in milliseconds. It starts at 0, so the first alert plays.
     */
    private long lastAlertTime;

    public void init(Context context) {
        this.context = context;
        packageName = context.getApplicationInfo().packageName;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // sendNotification uses index 0 as the per-message text, so the array must not be empty.
        messageTemplates = context.getResources().getStringArray(R.array.chat_notify_templates);
    }

    public synchronized void onNewMessage(EMMessage message) {
        // A silent message gets neither a notification nor a sound.
        if (EMChatManager.getInstance().isSlientMessage(message)) {
            return;
        }
        // Under this method's lock, concurrent calls update notificationCount and fromUsers one at
        // a time.
        sendNotification(message, EasyUtils.isAppRunningForeground(context));
        playAlert(message);
    }

    /**
     * A message from the partner of the open chat only plays the alert.
     */
    public void handleCurrentChatMessage(EMMessage message) {
        playAlert(message);
    }

    /**
     * A message from anyone else while a chat is open.
     */
    public void notifyNewMessage(EMMessage message) {
        onNewMessage(message);
    }

    public void saveMessage(EMMessage message) {
        EMChatManager.getInstance().saveMessage(message);
    }

    protected void sendNotification(EMMessage message, boolean foreground) {
        notificationCount++;
        fromUsers.add(message.getFrom());
        // Always uses text template [0], whatever the message type: the sender id, a space, then
        // the template.
        String text = message.getFrom() + " " + messageTemplates[0];
        // Null when the package has no launch activity. The notification then opens nothing.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
                .setTicker(text).setContentText(text);
        if (launch != null) {
            // FLAG_UPDATE_CURRENT updates an existing pending intent with this request code with
            // the new intent's extras, instead of keeping the old ones.
            builder.setContentIntent(PendingIntent.getActivity(context, notifyId, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Notification notification = builder.build();
        // Posting under the same id replaces the earlier notification of that kind.
        notificationManager.notify(foreground ? foregroundNotifyId : notifyId, notification);
    }

    /**
     * Plays the default notification sound, at most once every two seconds.
     */
    public void playAlert(EMMessage message) {
        long now = System.currentTimeMillis();
        // For example, after a sound at 10000 ms, a message at 11500 is silent (1500 < 2000) and
        // one at 12000 plays.
        if (now - lastAlertTime < 2000) {
            return;
        }
        // Updated before the lookup, so the two-second wait starts even when no ringtone is found.
        lastAlertTime = now;
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // With no default notification sound there is no ringtone, and nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void cancelNotification() {
        // The manager is null before init, so cancelling is skipped.
        if (notificationManager != null) {
            notificationManager.cancel(notifyId);
            notificationManager.cancel(foregroundNotifyId);
        }
    }

    public void reset() {
        notificationCount = 0;
        fromUsers.clear();
        cancelNotification();
    }

    /**
     * Lets a screen replace the notification's texts, icon and launch intent.
     */
    public interface NotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }
}
