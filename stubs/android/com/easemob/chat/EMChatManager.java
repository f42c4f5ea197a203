// Stand-in for the Easemob chat SDK's EMChatManager (stubs/android). Login is checked by the stand-in
// server's chat relay; sent messages go to the relay; while a user is logged in a background thread
// polls the relay for that user's messages and read/delivery acks, puts the messages into their
// conversations and hands events to the registered listeners on that thread. Without a server
// (AppConfig.SERVER null) login fails through the callback and nothing is polled.
package com.easemob.chat;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
    private static final String TAG = "EMChatManager";
    private static final long POLL_INTERVAL_MS = 300;
    /** Error codes given to callbacks and connection listeners. */
    static final int ERROR_NETWORK = -1001;
    static final int ERROR_AUTH = -1005;
    static final int ERROR_NOT_LOGGED_IN = -1006;

    private static final EMChatManager instance = new EMChatManager();

    private static class Registration {
        final EMEventListener listener;
        final Set<EMNotifierEvent.Event> events;

        Registration(EMEventListener listener, Set<EMNotifierEvent.Event> events) {
            this.listener = listener;
            this.events = events;
        }
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final Object pollLock = new Object();
    private final Object wake = new Object();
    private volatile String currentUser;
    private volatile String currentNick;
    private volatile boolean connected;
    private Thread pollThread;

    public static EMChatManager getInstance() {
        return instance;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    // ---------------------------------------------------------------- session

    /** Asks the relay in the background; on success the user's conversations and polling start. */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread("chat-login") {
            @Override
            public void run() {
                Relay.Reply reply;
                try {
                    reply = Relay.call("/relay/chat/login?user=" + Relay.enc(username) + "&password=" + Relay.enc(password), null);
                } catch (Exception e) {
                    callback.onError(ERROR_NETWORK, "chat server not reachable: " + e.getMessage());
                    return;
                }
                if (reply.code != 200) {
                    callback.onError(ERROR_AUTH, "chat login refused (" + reply.code + ")");
                    return;
                }
                if (!username.equals(currentUser)) {
                    EMConversationManager.getInstance().unloadAllConversations();
                }
                currentUser = username;
                startPolling();
                setConnected(true);
                callback.onSuccess();
            }
        }.start();
    }

    /**
     * Logs out at once and calls onSuccess on the calling thread before returning, whereas the
     * Easemob SDK's logout with a callback works in the background.
     */
    public void logout(EMCallBack callback) {
        EMConversationManager.getInstance().unloadAllConversations();
        currentUser = null;
        currentNick = null;
        connected = false;
        synchronized (wake) {
            wake.notifyAll();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    boolean isLoggedIn() {
        return currentUser != null;
    }

    public void loadAllConversations() {
        EMConversationManager.getInstance().loadAllConversations();
    }

    /** Keeps the logged-in user's nick; false when nobody is logged in. */
    public boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        currentNick = nick;
        return true;
    }

    /** The app came to the front: poll now instead of at the next interval. */
    public void activityResumed() {
        synchronized (wake) {
            wake.notifyAll();
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private void setConnected(boolean now) {
        if (connected == now) {
            return;
        }
        connected = now;
        for (EMConnectionListener l : connectionListeners) {
            if (now) {
                l.onConnected();
            } else {
                l.onDisconnected(ERROR_NETWORK);
            }
        }
    }

    // ---------------------------------------------------------------- conversations and messages

    public EMConversation getConversation(String username) {
        return EMConversationManager.getInstance().getConversation(username);
    }

    /**
     * isGroup is ignored here, whereas the Easemob SDK uses it to tell a group conversation from a
     * single chat.
     */
    public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        EMConversation conversation = EMConversationManager.getInstance().getConversation(username);
        if (deleteMessages) {
            conversation.clear();
        }
        return EMConversationManager.getInstance().deleteConversation(username);
    }

    public boolean clearConversation(String username) {
        EMConversationManager.getInstance().getConversation(username).clear();
        return true;
    }

    public int getUnreadMsgsCount() {
        return EMConversationManager.getInstance().getUnreadMsgsCount();
    }

    /** Puts a message made elsewhere into the store of its conversation, as history: not to be sent. */
    public void importMessage(EMMessage msg, boolean notify) {
        if (msg.status == EMMessage.Status.CREATE) {
            msg.status = EMMessage.Status.SUCCESS;
        }
        EMConversationManager.getInstance().saveMessage(msg);
    }

    public void saveMessage(EMMessage msg) {
        EMConversationManager.getInstance().saveMessage(msg);
    }

    public EMMessage getMessage(String msgId) {
        return EMConversationManager.getInstance().getMessage(msgId);
    }

    /**
     * Hands the message to the relay in the background. The status is INPROGRESS meanwhile, then
     * SUCCESS or FAIL, set before the callback runs (on the sending thread).
     */
    public void sendMessage(final EMMessage msg, final EMCallBack callback) {
        final String from = currentUser;
        if (msg.getFrom() == null) {
            msg.setFrom(from);
        }
        msg.status = EMMessage.Status.INPROGRESS;
        if (msg.getType() != EMMessage.Type.CMD) {
            EMConversationManager.getInstance().addMessage(msg);
        }
        new Thread("chat-send") {
            @Override
            public void run() {
                int code = 0;
                String error = null;
                if (from == null) {
                    code = ERROR_NOT_LOGGED_IN;
                    error = "not logged in";
                } else {
                    try {
                        Relay.Reply reply = Relay.call("/relay/chat/send", toJson(msg).toString());
                        if (reply.code != 200) {
                            code = reply.code;
                            error = "relay refused the message (" + reply.code + ")";
                        }
                    } catch (Exception e) {
                        code = ERROR_NETWORK;
                        error = "chat server not reachable: " + e.getMessage();
                    }
                }
                msg.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
                if (callback != null) {
                    if (error == null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(code, error);
                    }
                }
            }
        }.start();
    }

    /** Tells the sender, through the relay, that its message was read. */
    public void ackMessageRead(final String from, final String msgId) {
        final String me = currentUser;
        if (me == null) {
            return;
        }
        new Thread("chat-ack") {
            @Override
            public void run() {
                sendAck(me, from, msgId, "read");
            }
        }.start();
    }

    private static void sendAck(String me, String to, String msgId, String kind) {
        try {
            JSONObject ack = new JSONObject();
            ack.put("msgId", msgId);
            ack.put("from", me);
            ack.put("to", to);
            ack.put("kind", kind);
            Relay.call("/relay/chat/ack", ack.toString());
        } catch (Exception e) {
            Log.w(TAG, "ack not sent: " + e);
        }
    }

    // ---------------------------------------------------------------- events

    public void registerEventListener(EMEventListener listener) {
        register(listener, null);
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        register(listener, new HashSet<EMNotifierEvent.Event>(Arrays.asList(events)));
    }

    private void register(EMEventListener listener, Set<EMNotifierEvent.Event> events) {
        unregisterEventListener(listener);
        registrations.add(new Registration(listener, events));
    }

    public void unregisterEventListener(EMEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener) {
                registrations.remove(r);
            }
        }
    }

    private void fire(EMNotifierEvent.Event event, EMMessage msg) {
        EMNotifierEvent e = new EMNotifierEvent(event, msg);
        for (Registration r : registrations) {
            if (r.events == null || r.events.contains(event)) {
                try {
                    r.listener.onEvent(e);
                } catch (RuntimeException ex) {
                    Log.e(TAG, "listener failed on " + event, ex);
                }
            }
        }
    }

    // ---------------------------------------------------------------- calls and misc

    /** The broadcast that would announce an incoming call; the stand-in relays no calls. */
    public String getIncomingCallBroadcastAction() {
        return "com.easemob.chat.INCOMING_CALL";
    }

    /** A message whose "silent" attribute is true raises no notification. */
    public boolean isSlientMessage(EMMessage msg) {
        return msg.getBooleanAttribute("silent", false);
    }

    /** Ends the call in progress; the stand-in relays no calls, so there is none. */
    public void endCall() {
    }

    // ---------------------------------------------------------------- the relay poll

    /**
     * As in a new process: logs out and forgets listeners, conversations and the black list. For
     * tests that share one JVM.
     */
    public static void reset() {
        instance.logout(null);
        instance.registrations.clear();
        instance.connectionListeners.clear();
        EMConversationManager.getInstance().clearAll();
        EMContactManager.getInstance().clearAll();
    }

    private synchronized void startPolling() {
        if (pollThread != null && pollThread.isAlive()) {
            return;
        }
        pollThread = new Thread("chat-relay-poll") {
            @Override
            public void run() {
                while (currentUser != null) {
                    try {
                        pollOnce();
                        setConnected(true);
                    } catch (Exception e) {
                        if (currentUser != null) {
                            setConnected(false);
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
     * Polls the relay once for the logged-in user, on the calling thread, and delivers what came
     * (listeners run on this thread). Returns the number of messages and acks handled, or -1 when
     * nobody is logged in or the relay can't be reached. For tests.
     */
    public static int pollNow() {
        try {
            return instance.pollOnce();
        } catch (Exception e) {
            return -1;
        }
    }

    private int pollOnce() throws Exception {
        synchronized (pollLock) {
            String user = currentUser;
            if (user == null) {
                throw new IllegalStateException("not logged in");
            }
            Relay.Reply reply = Relay.call("/relay/chat/poll?user=" + Relay.enc(user), null);
            if (reply.code != 200) {
                throw new IllegalStateException("poll answered " + reply.code);
            }
            JSONArray items = new JSONArray(reply.body);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.has("kind")) {
                    onAck(item);
                } else {
                    onMessage(user, item);
                }
            }
            return items.length();
        }
    }

    private void onAck(JSONObject ack) {
        EMMessage msg = getMessage(ack.optString("msgId"));
        if (msg == null) {
            return;
        }
        if ("read".equals(ack.optString("kind"))) {
            msg.isAcked = true;
            fire(EMNotifierEvent.Event.EventReadAck, msg);
        } else {
            msg.isDelivered = true;
            fire(EMNotifierEvent.Event.EventDeliveryAck, msg);
        }
    }

    private void onMessage(String user, JSONObject item) throws JSONException {
        String from = item.getString("from");
        if (EMContactManager.getInstance().isBlocked(from)) {
            return;
        }
        EMMessage.Type type = EMMessage.Type.valueOf(item.optString("type", "TXT"));
        EMMessage msg = EMMessage.createReceiveMessage(type);
        msg.setMsgId(item.getString("msgId"));
        msg.setFrom(from);
        msg.setTo(item.optString("to", user));
        msg.setMsgTime(item.optLong("time", System.currentTimeMillis()));
        msg.status = EMMessage.Status.SUCCESS;
        JSONObject attrs = item.optJSONObject("attrs");
        if (attrs != null) {
            for (Iterator<String> keys = attrs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                msg.attributes.put(key, attrs.get(key));
            }
        }
        String body = item.optString("body", "");
        if (type == EMMessage.Type.CMD) {
            msg.addBody(new CmdMessageBody(body));
            fire(EMNotifierEvent.Event.EventNewCMDMessage, msg);
            return;
        }
        msg.addBody(new TextMessageBody(body));
        msg.unread = true;
        msg.isDelivered = true;
        EMConversationManager.getInstance().addMessage(msg);
        sendAck(user, from, msg.getMsgId(), "delivered");
        fire(EMNotifierEvent.Event.EventNewMessage, msg);
    }

    static JSONObject toJson(EMMessage msg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgId", msg.getMsgId());
        json.put("from", msg.getFrom());
        json.put("to", msg.getTo());
        json.put("type", msg.getType().name());
        MessageBody body = msg.getBody();
        json.put("body", body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage()
                : body instanceof CmdMessageBody ? ((CmdMessageBody) body).action : "");
        json.put("attrs", new JSONObject(msg.attributes));
        json.put("time", msg.getMsgTime());
        return json;
    }
}
