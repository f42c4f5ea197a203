/*
 * Holds the device key from the init reply; it stays null if the reply omits it.
 */
package cn.landabex.houlai.entity.json.user;

/**
 * Reply of app/init.
 */
public class AppInitRetInfo {

    private String device_key;

    public String getDevice_key() {
        return device_key;
    }

    public void setDevice_key(String device_key) {
        this.device_key = device_key;
    }
}
