/*
 * Represents one stored emotion row and the objects hung on it: the owner user, loaded lazily
 * through an attached session, and the exchanged emotion set by the code that loads it. A session
 * must be attached through __setDaoSession before getUserInfo can load anything; until then it
 * returns only what setUserInfo or copyTo put there. Identity is the id alone: equals, hashCode
 * and compareTo read only id, so two objects with different content but the same id count as one
 * emotion in sets, maps and sorting.
 */
package cn.landabex.houlai.entity.db;

import java.io.Serializable;
import java.util.Date;

import cn.landabex.houlai.db.DaoSession;

/**
 * Entity mapped to table "EMOTION_INFO" (EmotionInfoDao).
 * Travels in intents with its exchanged emotion and owner, so it is Serializable; it sorts and
 * compares by id.
 */
public class EmotionInfo implements Serializable, Comparable<EmotionInfo> {

    private Long id;
    /**
     * Owner id; getUserInfo loads by it, and setUserInfo overwrites it with the given user's id.
     */
    private Long uid;
    private Date createdTime;
    private int type;
    private String keyword;
    private String content;
    private String image;
    private boolean locked;
    private int localState;
    /**
     * Id of the exchanged emotion as stored in the row; the exchangeEmotion object below is kept
     * apart and is never loaded from this id here.
     */
    private Long exchange;
    private int status;
    private boolean isFirend;

    private static final long serialVersionUID = 1L;

    /** Used to resolve the owner; not sent with the object. */
    private transient DaoSession daoSession;

    /** The owner (row uid of UserInfo). */
    private UserInfo userInfo;
    /**
     * The uid the cached userInfo belongs to; once uid changes, the mismatch makes getUserInfo
     * query again.
     */
    private Long userInfo__resolvedKey;

    // KEEP FIELDS
    /** The emotion this one was exchanged with (row "exchange"), attached by whoever loads it. */
    private EmotionInfo exchangeEmotion;
    /** Local picture file and bundled picture index, handed to the share preview. */
    public String absolutePath;
    public int resIndex;
    // KEEP FIELDS END

    public EmotionInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getLocalState() {
        return localState;
    }

    public void setLocalState(int localState) {
        this.localState = localState;
    }

    public Long getExchange() {
        return exchange;
    }

    public void setExchange(Long exchange) {
        this.exchange = exchange;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFriend() {
        return isFirend;
    }

    public void setIsFirend(boolean isFirend) {
        this.isFirend = isFirend;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The owner, loaded on first access while attached to a session. */
    public UserInfo getUserInfo() {
        // Reads uid once so the check and the load use the same key.
        Long __key = this.uid;
        // Skips the query when no session is attached, when uid is null, or when the cache already
        // matches; e.g. uid 7 with resolved key 7 returns the cached user with no query.
        if (daoSession != null && __key != null && !__key.equals(userInfo__resolvedKey)) {
            UserInfo userInfoNew = daoSession.getUserInfoDao().load(__key);
            synchronized (this) {
                // A missing row leaves the previous user and key in place, so the next call
                // queries again.
                if (userInfoNew != null) {
                    userInfo = userInfoNew;
                    userInfo__resolvedKey = __key;
                }
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        synchronized (this) {
            this.userInfo = userInfo;
            // A null user clears the resolved key but leaves uid unchanged, so a later getUserInfo
            // with a session loads the owner again from uid.
            if (userInfo != null) {
                uid = userInfo.getId();
            }
            userInfo__resolvedKey = userInfo == null ? null : uid;
        }
    }

    // KEEP METHODS
    public EmotionInfo getExchangeEmotion() {
        return exchangeEmotion;
    }

    public void setExchangeEmotion(EmotionInfo exchangeEmotion) {
        this.exchangeEmotion = exchangeEmotion;
    }

    /** Copies every field, the exchanged emotion and the owner into target. */
    public void copyTo(EmotionInfo target) {
        // Copies references only: target shares the Date, owner and exchanged emotion objects with
        // this one, and the session is not copied, so target cannot load its owner until it gets
        // one.
        target.id = id;
        target.uid = uid;
        target.createdTime = createdTime;
        target.type = type;
        target.keyword = keyword;
        target.content = content;
        target.image = image;
        target.locked = locked;
        target.localState = localState;
        target.exchange = exchange;
        target.status = status;
        target.isFirend = isFirend;
        target.userInfo = userInfo;
        target.userInfo__resolvedKey = userInfo__resolvedKey;
        target.exchangeEmotion = exchangeEmotion;
        target.absolutePath = absolutePath;
        target.resIndex = resIndex;
    }

    /** Orders by id. */
    @Override
    public int compareTo(EmotionInfo another) {
        // A null id sorts as 0, tying with id 0 and coming before every positive id; e.g. this id
        // 5 against a null id gives 1.
        long a = id == null ? 0 : id;
        long b = another.id == null ? 0 : another.id;
        // Compares instead of returning a - b, whose long subtraction could overflow and flip the
        // sign.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /** One emotion is one id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmotionInfo)) {
            return false;
        }
        Long other = ((EmotionInfo) o).id;
        // Two objects with null ids are equal; a null id never equals a non-null one.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every null-id object hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
    // KEEP METHODS END
}
