/*
 * Holds one user in the server's JSON shape and copies it into a stored UserInfo row through
 * fillUserInfo.
 */
package cn.landabex.houlai.entity.json.user;

import cn.landabex.houlai.entity.db.UserInfo;

/**
 * A user as the server sends it.
 */
public class UserRetInfo {

    /**
     * A primitive, so a missing id arrives as 0, and fillUserInfo then writes 0, not null, into
     * the row's key.
     */
    private long id;
    private String username;
    private int gender;
    private String birthday;
    private String personality;
    private String job;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Copies this user into the database row. */
    public void fillUserInfo(UserInfo userInfo) {
        // Overwrites every field it copies, null strings included, and leaves the row's password
        // untouched since this type carries none; e.g. a reply without job clears the row's job.
        userInfo.setId(id);
        userInfo.setUsername(username);
        userInfo.setGender(gender);
        userInfo.setBirthday(birthday);
        userInfo.setPersonality(personality);
        userInfo.setJob(job);
        userInfo.setStatus(status);
    }
}
