/*
 * Holds one notice in the server's JSON shape, whether from the message list or a push body, with
 * the sender as a Sender and the emotion concerned as a JsonEmotionInfo.
 */
package cn.landabex.houlai.entity.json.msg;

import cn.landabex.houlai.entity.json.emotion.JsonEmotionInfo;

/**
 * A notice (message list and push body). type: 0 system, 1 friend request, 3 comment,
 * 4 exchange, 5 friend request accepted; uid is the receiver, data the emotion concerned,
 * created_at in unix seconds.
 */
public class MyMessageInfo {

    private long id;
    /**
     * Values outside the listed types pass through unchanged; nothing here checks them.
     */
    private int type;
    private String content;
    private int status;
    /**
     * Seconds, not milliseconds: multiply by 1000 before building a Date, as
     * JsonEmotionInfo.copyToEmotionInfo does for emotions.
     */
    private long created_at;
    private long uid;
    private Sender sender;
    /**
     * Stays null when the notice carries no data object.
     */
    private JsonEmotionInfo data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public JsonEmotionInfo getData() {
        return data;
    }

    public void setData(JsonEmotionInfo data) {
        this.data = data;
    }
}
