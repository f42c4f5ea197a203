/*
 * Gives the chat SDK its settings, with debug mode off, roster on and the process name taken from
 * the package, and keeps the contact list. Saving and loading each build their own ContactStore on
 * the inherited context, while clearing goes through the ContactSyncer instance. No state is held
 * between calls.
 */
package cn.landabex.houlai.activity.chat;

import android.content.Context;

import cn.landabex.houlai.emchat.domain.User;
import cn.landabex.houlai.emchat.model.DefaultHXSDKModel;
import cn.landabex.houlai.emchat.store.ContactStore;
import cn.landabex.houlai.emchat.store.ContactSyncer;

import java.util.List;
import java.util.Map;

public class ChatSdkModel extends DefaultHXSDKModel {

    public ChatSdkModel(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean isRosterEnabled() {
        return true;
    }

    /**
     * Always returns true. A new ContactStore is built on each call.
     */
    public boolean saveContacts(List<User> contactList) {
        ContactStore store = new ContactStore(context);
        store.saveContactList(contactList);
        return true;
    }

    public Map<String, User> loadContacts() {
        ContactStore store = new ContactStore(context);
        return store.getContactList();
    }

    public void clearContacts() {
        // Clearing goes through the shared ContactSyncer instance rather than a ContactStore, so
        // it is the one path here that does not make a new store.
        ContactSyncer sync = ContactSyncer.getInstance(context);
        sync.clear();
    }

    @Override
    public String getAppProcessName() {
        // The package name is the app's default main-process name.
        return context.getPackageName();
    }
}
