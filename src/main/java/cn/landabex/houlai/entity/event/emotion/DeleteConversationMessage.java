/*
 * Carries only the emotion id, a primitive that reads 0 unless set.
 */
package cn.landabex.houlai.entity.event.emotion;

/**
 * Posted when the conversation about an emotion is deleted.
 */
public class DeleteConversationMessage {
    public long emotionId;
}
