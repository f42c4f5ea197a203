// Stand-in for the Easemob chat SDK's EMContactManager (stubs/android): the logged-in user's black list;
// messages from a blocked user are dropped when they come from the relay.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashSet;
import java.util.Set;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    /** "owner/blocked" pairs. */
    private final Set<String> blackList = new HashSet<String>();

    public static EMContactManager getInstance() {
        return instance;
    }

    /**
     * The both argument is ignored in this stub, which only drops messages that come from the
     * blocked user; in the SDK, true also stops the messages the owner sends to that user.
     */
    public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
        String owner = EMChatManager.getInstance().getCurrentUser();
        if (owner == null) {
            throw new EaseMobException("not logged in");
        }
        blackList.add(owner + "/" + username);
    }

    synchronized void clearAll() {
        blackList.clear();
    }

    synchronized boolean isBlocked(String username) {
        return blackList.contains(EMChatManager.getInstance().getCurrentUser() + "/" + username);
    }
}
