// Stand-in for the Easemob chat SDK's EMConversation (stubs/android): the messages exchanged with one peer.
// The whole history stays in the SDK's store for the user; a window of it is loaded in memory, and
// loadMoreMsgFromDB pages older messages into that window. Received unread messages are counted.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    /** Messages loaded into memory when a conversation is loaded at login. */
    static final int LOADED_AT_START = 1;

    final String username;
    /** The whole history, oldest first: the SDK's store. */
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    /** The part of the history loaded in memory, oldest first. */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadCount;

    EMConversation(String username) {
        this.username = username;
    }

    private static int indexOf(List<EMMessage> list, String msgId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    /** Keeps the message in the store once; a received unread message counts as unread. */
    synchronized void save(EMMessage msg) {
        if (indexOf(stored, msg.getMsgId()) < 0) {
            stored.add(msg);
            if (msg.direct == EMMessage.Direct.RECEIVE && msg.unread) {
                unreadCount++;
            }
        }
    }

    public synchronized void addMessage(EMMessage msg) {
        save(msg);
        if (indexOf(messages, msg.getMsgId()) < 0) {
            messages.add(msg);
        }
    }

    public synchronized void removeMessage(String msgId) {
        int i = indexOf(stored, msgId);
        if (i >= 0) {
            EMMessage msg = stored.remove(i);
            if (msg.direct == EMMessage.Direct.RECEIVE && msg.unread && unreadCount > 0) {
                unreadCount--;
            }
        }
        i = indexOf(messages, msgId);
        if (i >= 0) {
            messages.remove(i);
        }
    }

    synchronized EMMessage find(String msgId) {
        int i = indexOf(stored, msgId);
        return i < 0 ? null : stored.get(i);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void resetUnreadMsgCount() {
        for (EMMessage msg : stored) {
            msg.unread = false;
        }
        unreadCount = 0;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** A copy of the messages loaded in memory, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    /** The loaded message at the position; reading it marks it read. */
    public synchronized EMMessage getMessage(int position) {
        EMMessage msg = messages.get(position);
        if (msg.unread) {
            msg.unread = false;
            if (unreadCount > 0) {
                unreadCount--;
            }
        }
        return msg;
    }

    /**
     * Loads up to count stored messages older than the one with startId (the newest ones when
     * startId is null or unknown) in front of the loaded ones, and returns them, oldest first.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startId, int count) {
        int end = startId == null ? -1 : indexOf(stored, startId);
        if (end < 0) {
            end = stored.size();
        }
        List<EMMessage> batch = new ArrayList<EMMessage>();
        for (int i = Math.max(0, end - count); i < end; i++) {
            EMMessage msg = stored.get(i);
            if (indexOf(messages, msg.getMsgId()) < 0) {
                batch.add(msg);
            }
        }
        messages.addAll(0, batch);
        return batch;
    }

    synchronized void clear() {
        stored.clear();
        messages.clear();
        unreadCount = 0;
    }

    /** At login: the newest messages of the store are loaded. */
    synchronized void load() {
        if (messages.isEmpty()) {
            loadMoreMsgFromDB(null, LOADED_AT_START);
        }
    }

    /** At logout: the loaded window is let go; the store stays. */
    synchronized void unload() {
        messages.clear();
    }
}
