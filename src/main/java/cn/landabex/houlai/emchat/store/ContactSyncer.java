/*
 * Lazily created single instance that wipes every entry in ContactStore's preferences file.
 */
package cn.landabex.houlai.emchat.store;

import android.content.Context;

/**
 * Clears what ContactStore keeps, for the next user.
 */
public class ContactSyncer {

    private static ContactSyncer instance;

    private final Context context;

    private ContactSyncer(Context context) {
        // Keeps the application context, so the static instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactSyncer getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSyncer(context);
        }
        return instance;
    }

    public void clear() {
        // Removes every key in the file, not only the contacts key. apply saves in the background.
        context.getSharedPreferences(ContactStore.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
