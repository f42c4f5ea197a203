/*
 * Holds one stored user row, filled from a server user by UserRetInfo.fillUserInfo and loaded as
 * an emotion's owner by EmotionInfo.getUserInfo. The id is the key that EmotionInfo matches
 * against its uid; the other fields are plain values with no checks.
 */
package cn.landabex.houlai.entity.db;

import java.io.Serializable;

/**
 * Entity mapped to table "USER_INFO" (UserInfoDao).
 * Travels in intents with the emotion that holds it, so it is Serializable.
 */
public class UserInfo implements Serializable {

    /**
     * Nullable row key; EmotionInfo.setUserInfo copies it into the emotion's uid.
     */
    private Long id;
    private String username;
    /**
     * fillUserInfo never writes this field, so a row filled from the server keeps whatever it held
     * before.
     */
    private String password;
    private int gender;
    /**
     * Kept as text in whatever form it arrives; nothing here parses it.
     */
    private String birthday;
    private String personality;
    private String job;
    private int status;

    private static final long serialVersionUID = 1L;

    public UserInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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
}
