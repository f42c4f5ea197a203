/*
 * Subclasses InitRequester to queue requestInit on BackgroundExecutor. It gives the requester a
 * UserPrefsFields built from the supplied Context and rebuilds it whenever setContext changes that
 * context.
 */
package cn.landabex.houlai.init;

import android.content.Context;

import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;

import org.androidannotations.api.BackgroundExecutor;

public final class InitRequesterFactory extends InitRequester {

    private Context context;


    private InitRequesterFactory(Context context) {

        this.context = context;
        createPrefs();
    }


    public static InitRequesterFactory create(Context context) {

        return new InitRequesterFactory(context);
    }


    /**
     * Must run before requestInit, which writes deviceId through prefs; the constructor makes sure
     * of this.
     */
    private void createPrefs() {

        prefs = new UserPrefsFields(context);
    }


    public void setContext(Context context) {

        this.context = context;
        createPrefs();
    }


    @Override
    public void requestInit(
            final String clientId, final RequestService service, final Context context) {

        // The caller's context argument, not the stored field, is forwarded and used for reading
        // the app version.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                InitRequesterFactory.super.requestInit(clientId, service, context);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }

}
