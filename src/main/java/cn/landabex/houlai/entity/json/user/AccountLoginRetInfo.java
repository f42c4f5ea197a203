/*
 * Holds the login reply: an access key and token pair, the account status, and the user as the
 * server sends it.
 */
package cn.landabex.houlai.entity.json.user;

/**
 * Reply of account/sms-login; status -1 is a disabled account, 1 an active one.
 */
public class AccountLoginRetInfo {

    private String access_key;
    private String access_token;
    /**
     * An int, so a reply without it reads 0, which is neither the disabled nor the active value.
     */
    private int status;
    private UserRetInfo user;

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserRetInfo getUser() {
        return user;
    }

    public void setUser(UserRetInfo user) {
        this.user = user;
    }
}
