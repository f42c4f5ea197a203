// Stand-in for the Easemob chat SDK's EMChat (stubs/android): the SDK's entry: login state, debug mode,
// and the app's word that its listeners are ready.
package com.easemob.chat;

import com.easemob.util.EMLog;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().isLoggedIn();
    }

    /** The app's listeners are registered: what waits at the relay is fetched now. */
    public void setAppInited() {
        EMChatManager.getInstance().activityResumed();
    }

    public void setDebugMode(boolean debugMode) {
        EMLog.debugMode = debugMode;
    }
}
