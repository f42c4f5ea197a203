/*
 * Base for the app's chat helper: each newly constructed instance becomes the static one, and init
 * wires it up in a fixed order. createModel must run before initOptions, which reads the debug
 * flag from the model. The notifier is created and initialised before initListeners, so subclass
 * listeners can pass messages to it. logout clears notifications before signing out of the chat
 * service.
 */
package cn.landabex.houlai.emchat.hub;

import android.content.Context;

import cn.landabex.houlai.emchat.model.EmChatModel;
import cn.landabex.houlai.emchat.model.HXSDKModel;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * App-wide chat helper. The one instance (XApplication.chatHelper) registers itself on
 * construction, so getInstance returns it. init builds the model, the options, the notifier and
 * the listeners that subclasses supply.
 */
public abstract class EmChatHub {

    private static EmChatHub instance;

    protected Context appContext;

    protected HXSDKModel hxModel;

    protected EmChatModel notifier;

    public EmChatHub() {
        // Each construction overwrites the static field, so getInstance returns the most recently
        // built helper, or null before any exists.
        instance = this;
    }

    public static EmChatHub getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two callers cannot interleave the steps. Calling it again builds a new
     * model and notifier.
     */
    public synchronized void init(Context context) {
        appContext = context;
        hxModel = createModel();
        initOptions();
        notifier = createNotifier();
        notifier.init(appContext);
        initListeners();
    }

    public HXSDKModel getSdkModel() {
        return hxModel;
    }

    protected abstract HXSDKModel createModel();

    protected void initOptions() {
        EMChat.getInstance().setDebugMode(hxModel.isDebugMode());
    }

    protected void initListeners() {
    }

    public EmChatModel createNotifier() {
        return new EmChatModel();
    }

    public EmChatModel getNotifier() {
        return notifier;
    }

    /**
     * New messages are counted, notified and saved by the notifier.
     */
    public EmChatModel getMessageManager() {
        // Returns the same object as getNotifier.
        return notifier;
    }

    /**
     * The chat id of the signed-in user, or null while chat is logged out.
     */
    public String getCurrentUser() {
        return EMChatManager.getInstance().getCurrentUser();
    }

    public void clearNotifications() {
        // notifier is null before init, so clearing is skipped then.
        if (notifier != null) {
            notifier.reset();
        }
    }

    public void logout(final EMCallBack callback) {
        clearNotifications();
        EMChatManager.getInstance().logout(callback);
    }
}
