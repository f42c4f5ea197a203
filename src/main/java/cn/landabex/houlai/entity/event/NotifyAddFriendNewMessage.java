/*
 * Carries the notice as raw JSON text, left for subscribers to parse.
 */
package cn.landabex.houlai.entity.event;

/**
 * Posted for a pushed notice; message is its JSON (a MyMessageInfo).
 */
public class NotifyAddFriendNewMessage {
    public String message;
}
