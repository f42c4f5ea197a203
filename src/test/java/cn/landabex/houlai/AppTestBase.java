/*
 * Gives every Robolectric job test one server from StandInServer.shared(), a way to put a
 * logged-in user on the device, and waits that run the main looper while real threads do the work.
 * loginUser writes the user to the server, then the prefs, then the database behind XApplication's
 * DAO session, and only then loads UserSession. After each test, forgetProcess first lets the
 * AndroidAnnotations background executor drain. Only then does it null the static singletons by
 * reflection, so the next test builds them again.
 */
package cn.landabex.houlai;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.common.manager.ActivityStack;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.server.ServerState;
import cn.landabex.houlai.server.StandInServer;

import com.easemob.chat.EMChatManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: one stand-in server for the run (houlai.server points at it; Conscrypt off, as its TLS
 * needs), the app's process-wide
 * singletons forgotten after each test as a new process would, and a helper that waits for background work.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    /**
     * Set once per test class and shared by all its tests; forgetProcess never clears it, so users
     * added by one test stay on it, and ChatTest numbers its phones to keep them apart.
     */
    protected static StandInServer server;

    /** Before the first application of the class reads config.AppConfig. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user known to the server and logged in on this device: prefs, session and then.db as a login leaves them. */
    protected ServerState.User loginUser(String phone, String name) {
        ServerState.User user = server.addUser(phone, name);
        // Profile values go on the server record first, then are copied into the local UserInfo
        // row below, so both sides agree.
        user.gender = 1;
        user.birthday = "90后";
        user.personality = "学生";
        // A new server session supplies the access token and key for the prefs; deviceToken reuses
        // the device id.
        ServerState.Session session = server.state.newSession(user);
        new UserPrefsFields(app()).edit().deviceId().put(user.deviceId).deviceKey().put("key-" + phone)
                .deviceToken().put(user.deviceId).accessToken().put(session.token).accessKey().put(session.key)
                .userName().put(phone).password().put("1234").userId().put(user.id).apply();
        UserInfo info = new UserInfo();
        info.setId(user.id);
        info.setUsername(name);
        info.setGender(user.gender);
        info.setBirthday(user.birthday);
        info.setPersonality(user.personality);
        info.setStatus(1);
        XApplication.getDaoSession().getUserInfoDao().insertOrReplace(info);
        // Called last, once the prefs and the UserInfo row are in place.
        UserSession.load(app());
        return user;
    }

    /** The screen on top of the device's running task, where the push handler looks before it shows a notification. */
    protected void inFront(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        // Replaces the whole task list with this one task, so an earlier inFront call in the same
        // test is overwritten.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Waits for the one notification the app shows, and gives it. */
    protected Notification onlyNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for a count of exactly one: if two notifications appear, this times out rather
        // than returning the first.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * Runs the main looper until the condition holds (background requests run on real threads); its clock moves on
     * with the wait, so delayed UI work comes due.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15-second limit; each round costs about 20 ms of looper clock and 20 ms of real time,
        // so roughly 750 rounds before the AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Moves the paused looper's clock on by 20 ms and runs posts that come due; the sleep
            // gives background threads real time to answer.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One more pass runs whatever was posted just as the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /** Tracks a screen in ActivityStack that is then garbage collected. */
    protected static void collectedInStack() {
        // Made with plain new rather than Robolectric's builder, so it never goes through a
        // lifecycle.
        Activity gone = new Activity();
        WeakReference<Activity> probe = new WeakReference<>(gone);
        ActivityStack.getInstance().addActivity(gone);
        // Drops the only local strong reference; from here on, only ActivityStack could keep the
        // screen alive.
        gone = null;
        // Up to 100 collection requests, stopping early once the reference clears.
        for (int i = 0; i < 100 && probe.get() != null; i++) {
            System.gc();
        }
        // Fails if ActivityStack holds the screen strongly.
        assertNull(probe.get());
    }

    @After
    public void forgetProcess() throws Exception {
        // Requests still under way would answer into the next test: let them finish first.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        // Gives the pool at most 5 seconds and runs the main looper meanwhile, so work that posts
        // back to it can finish; after that the reset goes ahead anyway.
        long end = System.currentTimeMillis() + 5000;
        while ((background.getActiveCount() > 0 || !background.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The singletons are reset only after the pool has drained, since requests that are still
        // finishing could reach them.
        EMChatManager.reset();
        clear(XApplication.class, "instance", "database", "daoSession");
        clear(DaoSessionManager.class, "instance");
        clear(UserSession.class, "instance");
        clear(ActivityStack.class, "instance");
        // Screens of this test are never destroyed: a new bus keeps them from taking the next test's events.
        clear(EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null target works only for static fields; a misspelt name throws
            // NoSuchFieldException and fails the teardown.
            field.set(null, null);
        }
    }
}
