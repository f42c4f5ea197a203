/*
 * Holds the two strings the upload needs, key and token, as sent; both stay null when the reply
 * leaves them out.
 */
package cn.landabex.houlai.entity.json.emotion;

/**
 * Reply of file/upload: the key and token of the photo upload.
 */
public class JsonUploadPhotoRetInfo {

    private String key;
    private String token;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
