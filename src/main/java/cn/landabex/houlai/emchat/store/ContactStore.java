/*
 * Saves the contact list as a set of usernames in the private preferences file "emchat_contacts"
 * and rebuilds User objects from it. Only usernames survive the round trip, and duplicate
 * usernames collapse into one entry.
 */
package cn.landabex.houlai.emchat.store;

import android.content.Context;
import android.content.SharedPreferences;

import cn.landabex.houlai.emchat.domain.User;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the chat contacts' ids in the app's preferences.
 */
public class ContactStore {

    /**
     * Package-visible so that ContactSyncer clears the same file.
     */
    static final String PREFS = "emchat_contacts";
    static final String KEY = "contacts";

    private final Context context;

    public ContactStore(Context context) {
        this.context = context;
    }

    public void saveContactList(List<User> contactList) {
        Set<String> ids = new HashSet<String>();
        for (User user : contactList) {
            ids.add(user.getUsername());
        }
        // Replaces the whole stored set, and apply writes it in the background. An empty list
        // stores an empty set.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY, ids).apply();
    }

    public Map<String, User> getContactList() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Map<String, User> users = new HashMap<String, User>();
        // A missing key yields an empty map.
        for (String id : prefs.getStringSet(KEY, new HashSet<String>())) {
            users.put(id, new User(id));
        }
        return users;
    }
}
