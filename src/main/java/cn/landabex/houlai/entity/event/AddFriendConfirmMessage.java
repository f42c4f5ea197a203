package cn.landabex.houlai.entity.event;

/**
 * Posted when a friendship is confirmed; userId carries the id of the emotion it came from.
 */
public class AddFriendConfirmMessage {
    public long userId;
}
