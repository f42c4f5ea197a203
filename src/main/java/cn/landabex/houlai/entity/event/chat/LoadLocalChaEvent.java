/*
 * Wraps a list of chat SDK messages for delivery as an event; the setter stores the list by
 * reference without copying, and it may be null.
 */
package cn.landabex.houlai.entity.event.chat;

import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * Carries a page of older messages loaded from the local conversation.
 */
public class LoadLocalChaEvent {
    private List<EMMessage> messages;

    public List<EMMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<EMMessage> messages) {
        this.messages = messages;
    }
}
