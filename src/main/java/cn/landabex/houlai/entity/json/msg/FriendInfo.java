/*
 * Combines a friend as the server sends it, with the user parsed straight into a UserInfo row and
 * the latest emotion kept in JSON form, and fields set on this side afterward.
 */
package cn.landabex.houlai.entity.json.msg;

import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.json.emotion.JsonEmotionInfo;

import com.easemob.chat.EMConversation;

/**
 * A friend as friend/latest sends it: the user and the friend's latest emotion. isUpdated,
 * isFriend and the conversation are filled in on this side.
 */
public class FriendInfo {

    /**
     * A primitive, so a reply without it gives 0; it is stored apart from the user's own id.
     */
    private long uid;
    private UserInfo user;
    private JsonEmotionInfo latest;
    private boolean isUpdated;
    private boolean isFriend;
    /**
     * Marked transient so serialization leaves the conversation out; it stays null until
     * setConversation is called.
     */
    private transient EMConversation conversation;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public JsonEmotionInfo getLatest() {
        return latest;
    }

    public void setLatest(JsonEmotionInfo latest) {
        this.latest = latest;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }
}
