/*
 * Holds one emotion in the server's JSON shape and turns it into a stored row: copyToEmotionInfo
 * fills an EmotionInfo, converting the creation time from seconds to a Date. The nested exchange
 * carries the other emotion and its owner as further JSON objects, which the caller converts on
 * its own.
 */
package cn.landabex.houlai.entity.json.emotion;

import java.util.Date;

import cn.landabex.houlai.entity.db.EmotionInfo;

/**
 * An emotion as the server sends it; created_at is in unix seconds. read is set on a friend's
 * latest emotion.
 */
public class JsonEmotionInfo {

    /**
     * Ids are primitives here, unlike the row's nullable ones, so a missing id arrives as 0.
     */
    private long id;
    private long uid;
    private int type;
    private long created_at;
    private String image;
    private String keyword;
    private String content;
    private boolean locked;
    private int status;
    private boolean read;
    private JsonExchangeInfo exchange;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public JsonExchangeInfo getExchange() {
        return exchange;
    }

    public void setExchange(JsonExchangeInfo exchange) {
        this.exchange = exchange;
    }

    /** Copies the emotion's own fields into the row; the exchange link is left to the caller. */
    public void copyToEmotionInfo(EmotionInfo info) {
        // read and exchange are not copied, and the row's localState, exchange id and isFirend
        // keep their earlier values.
        info.setId(id);
        info.setUid(uid);
        info.setType(type);
        // Multiplies in long to get milliseconds; e.g. 1500000000 seconds becomes 1500000000000
        // ms, well within long range.
        info.setCreatedTime(new Date(created_at * 1000));
        info.setImage(image);
        info.setKeyword(keyword);
        info.setContent(content);
        info.setLocked(locked);
        info.setStatus(status);
    }
}
