/*
 * One boolean, active, which stays false when it is never set.
 */
package cn.landabex.houlai.entity.json.chat;

/**
 * Reply of the dialog check: whether the conversation is still open.
 */
public class JsonCheckDialogStateInfo {

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
