/*
 * Subclass of ChatHelper that holds a Context. getInstance builds a new instance on each call, and
 * the constructor and setContext both store the context before running initialize.
 */
package cn.landabex.houlai.activity.chat;

import android.content.Context;

public final class ChatHelperSingleton extends ChatHelper {

    private Context context;

    private ChatHelperSingleton(Context context) {
        this.context = context;
        initialize();
    }

    public static ChatHelperSingleton getInstance(Context context) {
        return new ChatHelperSingleton(context);
    }

    private void initialize() {
    }

    public void setContext(Context context) {
        this.context = context;
        initialize();
    }

}
