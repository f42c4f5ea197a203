// Stand-in for the Easemob chat SDK's EMGroupManager (stubs/android). The relay carries one-to-one chats
// only, so a user belongs to no group and there is nothing to load.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
