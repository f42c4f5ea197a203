package cn.landabex.houlai.user;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.landabex.houlai.AppTestBase;
import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.SplashActivity_;
import cn.landabex.houlai.activity.user.LoginActivity_;
import cn.landabex.houlai.activity.user.LoginRegisterActivity_;
import cn.landabex.houlai.activity.user.RegisterActivity_;
import cn.landabex.houlai.activity.user.UserAgreementActivity_;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.time.DeviceUtils;
import cn.landabex.houlai.common.widget.SlideView;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.server.ServerState;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, welcome, SMS login and the registration wizard against the stand-in server. */
public class AccountFlowTest extends AppTestBase {


    @Test
    public void firstStartRegistersTheDeviceAndOpensTheWelcomeScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity_.class).setup();
        Intent welcome = nextStarted(LoginRegisterActivity_.class);
        assertFalse(prefs().deviceKey().get().isEmpty());

        Activity screen = Robolectric.buildActivity(LoginRegisterActivity_.class, welcome).setup().get();
        screen.findViewById(R.id.register_but).performClick();
        nextStarted(LoginActivity_.class);
    }

    @Test
    public void onACurrentPlatformTheDeviceIdIsTheKeptUuid() {
        Application app = RuntimeEnvironment.getApplication();
        String id = DeviceUtils.getDeviceId(app);
        assertEquals("auuid" + DeviceUtils.getOrCreateUuid(app), id);
        assertEquals(id, cn.landabex.houlai.common.utils.device.DeviceUtils.getDeviceId(app));
    }

    @Test
    public void aSlideViewFillingItsParentIsBuilt() throws Exception {
        // The welcome screen's root element: match_parent both ways, as the platform hands it over.
        XmlResourceParser root = RuntimeEnvironment.getApplication().getResources().getLayout(R.layout.activity_user_login_register);
        while (root.next() != XmlPullParser.START_TAG) {
        }
        assertTrue(new SlideView(RuntimeEnvironment.getApplication(), root).isFocusable());
    }

    @Test
    public void smsLoginAndRegistrationLeadToMainAndASecondStartGoesStraightThere() throws Exception {
        String phone = "13900001111";
        LoginActivity_ login = requestCode(phone);
        type(login, R.id.validateEdit, server.smsCode(phone));
        assertTrue(login.findViewById(R.id.login_but).isEnabled());
        login.findViewById(R.id.login_but).performClick();
        Intent register = nextStarted(RegisterActivity_.class);

        Activity wizard = Robolectric.buildActivity(RegisterActivity_.class, register).setup().get();
        for (int id : new int[] {R.id.manImage, R.id.nextButton, R.id.ib_after_90, R.id.life2}) {
            wizard.findViewById(id).performClick();
            idle(600);
        }
        nextStarted(MainActivity_.class);

        ServerState.User user = server.state.userByPhone(phone);
        assertEquals(1, user.gender);
        assertEquals(wizard.getString(R.string.user_age_after_90), user.birthday);
        assertEquals(wizard.getString(R.string.user_work_2), user.personality);
        XApplication.getDaoSession().clearIdentityScopes();
        UserInfo row = XApplication.getDaoSession().getUserInfoDao().load(user.id);
        assertEquals(1, row.getGender());
        assertEquals(user.birthday, row.getBirthday());
        assertEquals(user.personality, row.getPersonality());

        Robolectric.buildActivity(SplashActivity_.class).setup();
        nextStarted(MainActivity_.class);
    }

    @Test
    public void invalidPhoneAndWrongCodeGetTheirToastsAndThePhoneClearsByItsButton() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.userProtocolButton).performClick();
        Activity agreement = Robolectric.buildActivity(UserAgreementActivity_.class, nextStarted(UserAgreementActivity_.class)).setup().get();
        assertEquals(agreement.getString(R.string.user_agreement_title), ((TextView) agreement.findViewById(R.id.titleTv)).getText().toString());
        agreement.findViewById(R.id.backButton).performClick();
        assertTrue(agreement.isFinishing());

        type(login, R.id.userNameEdit, "1390000");
        login.findViewById(R.id.validateCode).performClick();
        assertEquals(login.getString(R.string.user_register_phone_legal), ShadowToast.getTextOfLatestToast());
        View clear = login.findViewById(R.id.nickNameDeleteIcon);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.userNameEdit)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        String phone = "13900002222";
        login = requestCode(phone);
        type(login, R.id.validateEdit, server.smsCode(phone).equals("0000") ? "1111" : "0000");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(false);
        assertFalse(login.findViewById(R.id.login_but).isEnabled());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.login_but).performClick();
        String tip = ResourceUtils.getTipDetails().get("2001");
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDisabledAccountIsToldAndGoesNowhere() throws Exception {
        String phone = "13900003333";
        server.addUser(phone, "off").status = -1;
        LoginActivity_ login = requestCode(phone);
        type(login, R.id.validateEdit, server.smsCode(phone));
        login.findViewById(R.id.login_but).performClick();
        waitFor(() -> "您的账号已被禁用.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRegisteredUserLogsInStraightToMain() throws Exception {
        String phone = "13900004444";
        server.addUser(phone, "老用户").personality = "学生";
        LoginActivity_ login = requestCode(phone);
        type(login, R.id.validateEdit, server.smsCode(phone));
        login.findViewById(R.id.login_but).performClick();
        nextStarted(MainActivity_.class);
    }

    /** The login screen with the phone typed and its code requested (device registration first). */
    private LoginActivity_ requestCode(String phone) throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.userNameEdit, phone);
        login.findViewById(R.id.validateCode).performClick();
        waitFor(() -> !prefs().validateKey().get().isEmpty());
        return login;
    }

    private static UserPrefsFields prefs() {
        return new UserPrefsFields(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextStarted(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = next[0] != null ? next[0]
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
