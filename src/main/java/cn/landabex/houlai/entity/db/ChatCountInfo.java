/*
 * Holds one row of the chat count table, a user id and the last time recorded for it, with plain
 * getters and setters.
 */
package cn.landabex.houlai.entity.db;

import java.util.Date;

/**
 * Entity mapped to table "CHAT_COUNT_INFO" (ChatCountInfoDao).
 */
public class ChatCountInfo {

    private Long uId;
    private Date lastTime;

    public ChatCountInfo() {
    }

    public Long getUId() {
        return uId;
    }

    public void setUId(Long uId) {
        this.uId = uId;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }
}
