/*
 * Wraps AccountRequester so its methods run off the UI thread without annotation processing.
 * Network methods queue a BackgroundExecutor task that calls the superclass version. The
 * database-writing methods first assert through checkBgThread that they are already on a
 * background thread, then run inline. The factory builds its own UserPrefsFields from the Context
 * passed to create or setContext, because the superclass reads prefs and needs it set.
 */
package cn.landabex.houlai.account;

import android.content.Context;

import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.json.user.UserRetInfo;

import org.androidannotations.api.BackgroundExecutor;

public final class AccountRequesterFactory extends AccountRequester {

    /**
     * Used only to build prefs; replacing it through setContext rebuilds them.
     */
    private Context context;


    /**
     * Private so that instances come from create, which ensures prefs exists before any request
     * method reads it.
     */
    private AccountRequesterFactory(Context context) {

        this.context = context;
        createPrefs();
    }


    public static AccountRequesterFactory create(Context context) {

        return new AccountRequesterFactory(context);
    }


    private void createPrefs() {

        prefs = new UserPrefsFields(context);
    }


    /**
     * Rebuilds prefs from the new context; tasks already queued read prefs only when they run, so
     * they may see the new instance.
     */
    public void setContext(Context context) {

        this.context = context;
        createPrefs();
    }


    @Override
    public void updateUserProfile(
            long userId, int gender, String birthday, String job, UserInfoDao userDao) {

        // With no serials, checkBgThread throws if called on the UI thread, which keeps these DAO
        // writes off it; otherwise the call runs synchronously on the caller's thread.
        BackgroundExecutor.checkBgThread(new String[0]);
        super.updateUserProfile(userId, gender, birthday, job, userDao);
    }


    @Override
    public void saveLogin(
            String response, String userName, String password, Context context) {

        BackgroundExecutor.checkBgThread(new String[0]);
        super.saveLogin(response, userName, password, context);
    }


    @Override
    public UserInfo saveUser(UserRetInfo response, UserInfoDao userDao) {

        BackgroundExecutor.checkBgThread(new String[0]);
        return super.saveUser(response, userDao);
    }


    @Override
    public void loginBySms(
            final String phoneNo, final String smsCode, final String deviceId, final RequestService service) {

        // The task has no delay. execute runs the superclass request on an executor thread, and
        // this method returns before the request is sent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            // Any Throwable is handed to the process-wide default uncaught-exception handler
            // instead of being lost inside the executor.
            try {
                AccountRequesterFactory.super.loginBySms(phoneNo, smsCode, deviceId, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    public void refreshUserInfo(final long loadUserId, final RequestService service) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                // Same pattern: the captured final arguments are forwarded unchanged to the
                // superclass.
                AccountRequesterFactory.super.refreshUserInfo(loadUserId, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    @Deprecated
    public void resetPassword(
            final String phoneNo, final String smsCode, final RequestService service) {

        // Still deprecated, but queued the same way as the current requests.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                AccountRequesterFactory.super.resetPassword(phoneNo, smsCode, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    public void logout(final RequestService service) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                AccountRequesterFactory.super.logout(service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    public void editUser(final String userName, final RequestService service) {

        // The new user name is captured now and sent when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                AccountRequesterFactory.super.editUser(userName, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    public void editFullUser(
            final int gender, final String job, final String birthday, final RequestService service) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                AccountRequesterFactory.super.editFullUser(gender, job, birthday, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    public void validatePhone(
            final String phoneNo, final int action, final RequestService service) {

        // Phone, action and service are captured, while the device values are read from prefs
        // later on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                AccountRequesterFactory.super.validatePhone(phoneNo, action, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }


    @Override
    @Deprecated
    public void register(final String phoneNo, final String smsCode, final RequestService service) {

        // Deprecated registration, queued like resetPassword.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {

            try {
                AccountRequesterFactory.super.register(phoneNo, smsCode, service);} catch (Throwable ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
            }
        });
    }

}
