/*
 * A UserSession subclass that keeps a Context, built through create and re-pointed with reset.
 * init has an empty body, so both only store the context.
 */
package cn.landabex.houlai.common.manager;

import android.content.Context;

/**
 * 当前用户信息
 */
public final class UserSessionHolder extends UserSession {
    private Context context;

    private UserSessionHolder(Context context) {
        super();
        this.context = context;
        init();
    }

    public static UserSessionHolder create(Context context) {
        return  new UserSessionHolder(context);
    }

    private void init() {

    }

    public void reset(Context context){
        this.context = context;
        init();
    }
}
