// Stand-in for the Easemob chat SDK's EMConversationManager (stubs/android): the conversations of each user
// who logged in on this device, kept in memory. The app reaches addMessage/saveMessage by reflection.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMConversationManager {
    private static final EMConversationManager instance = new EMConversationManager();

    /** Owner (logged-in user, "" before any login) to peer to conversation. */
    private final Map<String, Map<String, EMConversation>> owners = new HashMap<String, Map<String, EMConversation>>();

    public static EMConversationManager getInstance() {
        return instance;
    }

    private synchronized Map<String, EMConversation> conversations() {
        String owner = EMChatManager.getInstance().getCurrentUser();
        if (owner == null) {
            owner = "";
        }
        Map<String, EMConversation> map = owners.get(owner);
        if (map == null) {
            map = new HashMap<String, EMConversation>();
            owners.put(owner, map);
        }
        return map;
    }

    synchronized EMConversation getConversation(String username) {
        Map<String, EMConversation> map = conversations();
        EMConversation conversation = map.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            map.put(username, conversation);
        }
        return conversation;
    }

    synchronized List<EMConversation> allConversations() {
        return new ArrayList<EMConversation>(conversations().values());
    }

    synchronized boolean deleteConversation(String username) {
        return conversations().remove(username) != null;
    }

    /** Adds the message to its conversation, in memory and in the store. */
    public void addMessage(EMMessage msg) {
        getConversation(msg.peer()).addMessage(msg);
    }

    /** Keeps the message in its conversation's store. */
    public void saveMessage(EMMessage msg) {
        getConversation(msg.peer()).save(msg);
    }

    synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations().values()) {
            EMMessage msg = conversation.find(msgId);
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    void loadAllConversations() {
        for (EMConversation conversation : allConversations()) {
            conversation.load();
        }
    }

    void unloadAllConversations() {
        for (EMConversation conversation : allConversations()) {
            conversation.unload();
        }
    }

    synchronized void clearAll() {
        owners.clear();
    }

    int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : allConversations()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }
}
