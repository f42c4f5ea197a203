/*
 * Holds the upgrade reply: the version text as sent, and whether the update is forced; forceUpdate
 * reads false when it is never set.
 */
package cn.landabex.houlai.entity.json.app;

/**
 * Reply of app/upgrade.
 */
public class UpdateRetInfo {

    private String version;
    private boolean forceUpdate;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
