// Stand-in for the Umeng push SDK's PushAgent (stubs/android). enable() registers this device with the
// stand-in server's push relay (/relay/push/register) for a registration id; while enabled, a
// background thread polls /relay/push/poll for the pushes queued for that id and hands each to the
// UmengMessageHandler on that thread: custom messages to dealWithCustomMessage, notifications to
// dealWithNotificationMessage. Without a server (AppConfig.SERVER null) there is no id and no push.
package com.umeng.message;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import cn.landabex.houlai.config.AppConfig;

import com.umeng.message.entity.UMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static final long POLL_INTERVAL_MS = 300;
    static final String EVENT_CLICK = "click";
    static final String EVENT_DISMISS = "dismiss";

    private static PushAgent instance;

    private final Context context;
    private final String notificationAction;
    private final Object wake = new Object();
    private volatile UmengMessageHandler messageHandler = new UmengMessageHandler();
    private volatile UmengNotificationClickHandler clickHandler;
    private volatile boolean enabled;
    private volatile String registrationId;
    private volatile boolean mergeNotification = true;
    private volatile boolean debugMode;
    private boolean receiverRegistered;
    private Thread pollThread;

    private PushAgent(Context context) {
        this.context = context;
        this.notificationAction = context.getPackageName() + ".push.NOTIFICATION";
    }

    /** One agent per application; a new application (a new process) gets a new one. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.enabled = false;
                instance.wakeUp();
            }
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setMergeNotificaiton(boolean merge) {
        // Only stored and read back here. The stub's handler posts each push under an id taken
        // from its msgId, whatever this flag says. In the Umeng SDK the flag decides whether
        // pushes merge into one notification.
        mergeNotification = merge;
    }

    public boolean getMergeNotificaiton() {
        return mergeNotification;
    }

    /** Pushes are shown while the app is in front too. */
    public boolean getNotificationOnForeground() {
        // Always true in this stub, which has no setter for it. In the Umeng SDK,
        // setNotificaitonOnForeground(false) makes this false, and pushes are not shown while the
        // app is in front.
        return true;
    }

    public void enable() {
        enable(null);
    }

    /** Registers in the background (the callback gets the id there) and starts receiving pushes. */
    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        new Thread("push-register") {
            @Override
            public void run() {
                String id = register();
                if (id != null) {
                    if (callback != null) {
                        callback.onRegistered(id);
                    }
                    startPolling();
                }
            }
        }.start();
    }

    public void disable() {
        enabled = false;
        wakeUp();
    }

    /** The app was opened: fetch what waits now. */
    public void onAppStart() {
        // Here this only cuts the poll thread's wait short. The Umeng SDK's onAppStart also
        // reports the start for the app's daily-activity statistics.
        wakeUp();
    }

    /**
     * The server-issued id, "" until registration has succeeded. Off the main thread it waits for
     * the registration of an enabled agent.
     */
    public String getRegistrationId() {
        String id = registrationId;
        if (id == null && enabled && Looper.myLooper() != Looper.getMainLooper()) {
            id = register();
        }
        return id == null ? "" : id;
    }

    private synchronized String register() {
        if (registrationId == null && AppConfig.SERVER != null) {
            try {
                JSONObject reply = new JSONObject(get("/relay/push/register?device=" + URLEncoder.encode(deviceKey(), "UTF-8")));
                registrationId = reply.getString("registrationId");
            } catch (Exception e) {
                Log.w(TAG, "push registration failed: " + e);
            }
        }
        return registrationId;
    }

    /** A random key made once per installation (kept in the app's preferences). */
    private String deviceKey() {
        SharedPreferences prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
        String key = prefs.getString("device", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            prefs.edit().putString("device", key).commit();
        }
        return key;
    }

    private void wakeUp() {
        synchronized (wake) {
            wake.notifyAll();
        }
    }

    private synchronized void startPolling() {
        if (pollThread != null && pollThread.isAlive()) {
            return;
        }
        pollThread = new Thread("push-relay-poll") {
            @Override
            public void run() {
                while (enabled && instance == PushAgent.this) {
                    try {
                        poll();
                    } catch (Exception e) {
                        if (debugMode) {
                            Log.d(TAG, "push poll failed: " + e);
                        }
                    }
                    synchronized (wake) {
                        try {
                            wake.wait(POLL_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        };
        pollThread.setDaemon(true);
        pollThread.start();
    }

    /**
     * Polls the push relay once on the calling thread and hands what came to the message handler.
     * Returns the number of pushes delivered, or -1 when the agent is disabled, has no
     * registration id or the relay can't be reached. For tests.
     */
    public static int pollNow() {
        PushAgent agent;
        synchronized (PushAgent.class) {
            agent = instance;
        }
        try {
            return agent == null ? -1 : agent.poll();
        } catch (Exception e) {
            return -1;
        }
    }

    private synchronized int poll() throws Exception {
        if (!enabled) {
            throw new IllegalStateException("push disabled");
        }
        if (register() == null) {
            throw new IllegalStateException("not registered");
        }
        JSONArray items = new JSONArray(get("/relay/push/poll?registrationId=" + URLEncoder.encode(registrationId, "UTF-8")));
        for (int i = 0; i < items.length(); i++) {
            UMessage msg = new UMessage(items.getJSONObject(i));
            UmengMessageHandler handler = messageHandler;
            try {
                if ("custom".equals(msg.getRaw().optString("kind"))) {
                    handler.dealWithCustomMessage(context, msg);
                } else {
                    handler.dealWithNotificationMessage(context, msg);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "message handler failed", e);
            }
        }
        return items.length();
    }

    private static String get(String path) throws IOException {
        if (AppConfig.SERVER == null) {
            throw new IOException("no push server configured");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.relayUrl(path)).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                throw new IOException("push relay answered " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** A broadcast, to this agent's receiver, telling that the push's notification was clicked or dismissed. */
    synchronized PendingIntent notificationEvent(String event, UMessage msg) {
        if (!receiverRegistered) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    onNotificationEvent(intent);
                }
            }, new IntentFilter(notificationAction), Context.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
        Intent intent = new Intent(notificationAction).setPackage(context.getPackageName())
                .putExtra("event", event).putExtra("message", msg.getRaw().toString());
        return PendingIntent.getBroadcast(context, (event + msg.getRaw()).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void onNotificationEvent(Intent intent) {
        UMessage msg;
        try {
            msg = new UMessage(new JSONObject(intent.getStringExtra("message")));
        } catch (Exception e) {
            return;
        }
        if (EVENT_DISMISS.equals(intent.getStringExtra("event"))) {
            UTrack.getInstance(context).trackMsgDismissed(msg);
        } else {
            UTrack.getInstance(context).trackMsgClick(msg);
            UmengNotificationClickHandler handler = clickHandler;
            if (handler != null) {
                handler.dealWithCustomAction(context, msg);
            }
        }
    }
}
