/*
 * Abstract settings that a chat helper subclass must provide: debug mode, roster use and the app
 * process name.
 */
package cn.landabex.houlai.emchat.model;

/**
 * Settings the chat helper reads when it starts.
 */
public abstract class HXSDKModel {

    public abstract boolean isDebugMode();

    public abstract boolean isRosterEnabled();

    public abstract String getAppProcessName();
}
