package cn.landabex.houlai.user;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.SplashActivity_;
import cn.landabex.houlai.activity.user.LoginActivity_;
import cn.landabex.houlai.activity.user.LoginRegisterActivity_;
import cn.landabex.houlai.activity.user.RegisterActivity_;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.server.ServerState;
import cn.landabex.houlai.server.StandInServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, welcome, SMS login and the registration wizard against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void firstStartRegistersTheDeviceAndOpensTheWelcomeScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity_.class).setup();
        Intent welcome = nextStarted();
        assertEquals(LoginRegisterActivity_.class.getName(), welcome.getComponent().getClassName());
        assertFalse(prefs().deviceKey().get().isEmpty());

        LoginRegisterActivity_ screen = Robolectric.buildActivity(LoginRegisterActivity_.class, welcome).setup().get();
        screen.findViewById(R.id.register_but).performClick();
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void smsLoginAndRegistrationLeadToMainAndASecondStartGoesStraightThere() throws Exception {
        String phone = "13900001111";
        LoginActivity_ login = requestCode(phone);
        type(login, R.id.validateEdit, server.smsCode(phone));
        assertTrue(login.findViewById(R.id.login_but).isEnabled());
        login.findViewById(R.id.login_but).performClick();
        Intent register = nextStarted();
        assertEquals(RegisterActivity_.class.getName(), register.getComponent().getClassName());

        RegisterActivity_ wizard = Robolectric.buildActivity(RegisterActivity_.class, register).setup().get();
        click(wizard, R.id.manImage);
        click(wizard, R.id.nextButton);
        click(wizard, R.id.ib_after_90);
        click(wizard, R.id.life2);
        assertEquals(MainActivity_.class.getName(), nextStarted().getComponent().getClassName());

        ServerState.User user = server.state.userByPhone(phone);
        assertEquals(1, user.gender);
        assertEquals(wizard.getString(R.string.user_age_after_90), user.birthday);
        assertEquals(wizard.getString(R.string.user_work_2), user.personality);
        XApplication.getDaoSession().clear();
        UserInfo row = XApplication.getDaoSession().getUserInfoDao().load(user.id);
        assertEquals(1, row.getGender());
        assertEquals(user.birthday, row.getBirthday());
        assertEquals(user.personality, row.getPersonality());

        Robolectric.buildActivity(SplashActivity_.class).setup();
        assertEquals(MainActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void invalidPhoneAndWrongCodeGetTheirToasts() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.userNameEdit, "1390000");
        login.findViewById(R.id.validateCode).performClick();
        assertEquals(login.getString(R.string.user_register_phone_legal), ShadowToast.getTextOfLatestToast());

        String phone = "13900002222";
        login = requestCode(phone);
        String wrong = server.smsCode(phone).equals("0000") ? "1111" : "0000";
        type(login, R.id.validateEdit, wrong);
        login.findViewById(R.id.login_but).performClick();
        final String tip = ResourceUtils.getTipDetails().get("2002");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tip.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The login screen with the phone typed and its code requested (device registration first). */
    private LoginActivity_ requestCode(String phone) throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.userNameEdit, phone);
        login.findViewById(R.id.validateCode).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !prefs().validateKey().get().isEmpty();
            }
        });
        return login;
    }

    private static UserPrefsFields prefs() {
        return new UserPrefsFields(RuntimeEnvironment.getApplication());
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(android.app.Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        idle(600);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and the clock) while the background requests go to the server. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle(100);
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
