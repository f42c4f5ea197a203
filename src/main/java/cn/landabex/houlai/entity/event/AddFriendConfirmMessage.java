/*
 * Carries only an emotion id, a primitive that reads 0 unless the poster sets it.
 */
package cn.landabex.houlai.entity.event;

/**
 * Posted when a friendship is confirmed; emotionId is the id of the emotion it came from.
 */
public class AddFriendConfirmMessage {
    public long emotionId;
}
