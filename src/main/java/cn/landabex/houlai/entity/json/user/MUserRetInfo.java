/*
 * Wraps the profile's user object, which arrives nested under a user field.
 */
package cn.landabex.houlai.entity.json.user;

/**
 * Reply of account/profile.
 */
public class MUserRetInfo {

    private UserRetInfo user;

    public UserRetInfo getUser() {
        return user;
    }

    public void setUser(UserRetInfo user) {
        this.user = user;
    }
}
