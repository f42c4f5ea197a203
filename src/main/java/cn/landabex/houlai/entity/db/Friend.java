/*
 * Holds one friend table row linking two users by id; fromUId and toUId are primitive longs, so
 * they read 0 until set, while the row id may stay null.
 */
package cn.landabex.houlai.entity.db;

/**
 * Entity mapped to table "FRIEND" (FriendDao).
 */
public class Friend {

    private Long id;
    private long fromUId;
    private long toUId;

    public Friend() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFromUId() {
        return fromUId;
    }

    public void setFromUId(long fromUId) {
        this.fromUId = fromUId;
    }

    public long getToUId() {
        return toUId;
    }

    public void setToUId(long toUId) {
        this.toUId = toUId;
    }
}
