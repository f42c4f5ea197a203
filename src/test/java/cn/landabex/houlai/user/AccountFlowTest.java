/*
 * Drives the app's start, welcome, SMS login and registration screens under Robolectric, checking
 * what they start, store and send. Each test builds an activity with setup(), clicks or types into
 * its views, then waits through waitFor (from AppTestBase) for the server's answer to show up as a
 * started intent, a saved preference or a toast. nextStarted takes intents off the application's
 * queue of started activities, so each call consumes one. Preferences are read through a fresh
 * UserPrefsFields each time. requestCode has to run before a code is typed, because the code only
 * exists on the server once the request has been answered.
 */
package cn.landabex.houlai.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, welcome, SMS login and the registration wizard against the stand-in server. */
public class AccountFlowTest extends AppTestBase {


    @Test
    public void firstStartRegistersTheDeviceAndOpensTheWelcomeScreen() throws Exception {
        // setup() takes the splash through create, start and resume. Its device registration is
        // answered later, so nextStarted polls for the started intent instead of reading it at
        // once.
        Robolectric.buildActivity(SplashActivity_.class).setup();
        Intent welcome = nextStarted(LoginRegisterActivity_.class);
        // By the time the welcome screen is started, the answer's device key has been saved.
        assertFalse(prefs().deviceKey().get().isEmpty());

        // Passing the received intent gives the welcome screen the extras that the splash put on
        // it.
        Activity screen = Robolectric.buildActivity(LoginRegisterActivity_.class, welcome).setup().get();
        // The register button leads to LoginActivity_, not RegisterActivity_, because registration
        // starts with an SMS login.
        screen.findViewById(R.id.register_but).performClick();
        nextStarted(LoginActivity_.class);
    }

    @Test
    public void aStartAfterARegistrationWithNoPushIdRegistersAgainAndGoesOn() throws Exception {
        // An empty device id with a kept key makes the splash register again instead of accepting
        // the key as it is.
        prefs().edit().deviceId().put("").deviceKey().put("key").apply();
        Robolectric.buildActivity(SplashActivity_.class).setup();
        nextStarted(LoginRegisterActivity_.class);
    }

    @Test
    public void theFirstStartAfterAnUpgradeOpensOneScreen() throws Exception {
        // Writes the old preference file "AppPreferences" directly, with the keys an earlier
        // install left. The stored userName sends the splash to LoginActivity_.
        app().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().putString("device_id", "old-device")
                .putString("device_key", "old-key").putString("userName", "13900005555").apply();
        Robolectric.buildActivity(SplashActivity_.class).setup();
        nextStarted(LoginActivity_.class);
        // The device registration that started beside the move of the old preferences answers too.
        waitFor(() -> !"old-key".equals(prefs().deviceKey().get()));
        // Once the new key is saved, the test waits one more second of wall-clock time so that a
        // late second start would have had time to be queued. The null then shows that only one
        // screen was opened.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theWelcomeVideoReleasesItsPlayerWhenItsSurfaceComesBack() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every MediaPlayer in order of creation, so the first one can be
        // checked after the surface is lost.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Uri video = Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.loop1);
        // Registers the raw video with ShadowMediaPlayer so it can be prepared: a 1000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity screen = Robolectric.buildActivity(LoginRegisterActivity_.class).setup().get();
        Surface surface = new Surface(new SurfaceTexture(false));
        // A proxy holder whose getSurface returns a real Surface and whose other methods return
        // null. This is enough for callbacks that only pass the surface on to the player.
        SurfaceHolder shown = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (p, method, args) -> "getSurface".equals(method.getName()) ? surface : null);
        // The app goes to the background and comes back: the surface is destroyed and created again.
        for (SurfaceHolder.Callback player : shadowOf((SurfaceView) screen.findViewById(R.id.surfaceView)).getFakeSurfaceHolder().getCallbacks()) {
            // Each callback the screen registered on the fake holder sees the surface created,
            // destroyed and created again.
            player.surfaceCreated(shown);
            player.surfaceDestroyed(shown);
            player.surfaceCreated(shown);
        }
        surface.release();
        // Two players: the first is in END (released) after the destroy, and the second is STARTED
        // on the new surface.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void onACurrentPlatformTheDeviceIdIsTheKeptUuid() {
        Application app = RuntimeEnvironment.getApplication();
        String id = DeviceUtils.getDeviceId(app);
        assertEquals("auuid" + DeviceUtils.getOrCreateUuid(app), id);
        // The DeviceUtils in the time package and the one in the device package must give the same
        // id: "auuid" plus the kept UUID.
        assertEquals(id, cn.landabex.houlai.common.utils.device.DeviceUtils.getDeviceId(app));
    }

    @Test
    public void aSlideViewFillingItsParentIsBuilt() throws Exception {
        // The welcome screen's root element: match_parent both ways, as the platform hands it over.
        XmlResourceParser root = RuntimeEnvironment.getApplication().getResources().getLayout(R.layout.activity_user_login_register);
        // Steps the parser to the root start tag, so that the parser, used as an AttributeSet,
        // carries the root element's attributes.
        while (root.next() != XmlPullParser.START_TAG) {
        }
        // The constructor taking these attributes has to finish and leave the view focusable.
        assertTrue(new SlideView(RuntimeEnvironment.getApplication(), root).isFocusable());
    }

    @Test
    public void smsLoginAndRegistrationLeadToMainAndASecondStartGoesStraightThere() throws Exception {
        String phone = "13900001111";
        // After requestCode the server has sent a code, so server.smsCode can return it.
        LoginActivity_ login = requestCode(phone);
        type(login, R.id.validateEdit, server.smsCode(phone));
        // Once a phone number and a code are typed, with the agreement box left as it was, the
        // login button is enabled.
        assertTrue(login.findViewById(R.id.login_but).isEnabled());
        login.findViewById(R.id.login_but).performClick();
        Intent register = nextStarted(RegisterActivity_.class);

        Activity wizard = Robolectric.buildActivity(RegisterActivity_.class, register).setup().get();
        // The wizard steps are gender (man), next, age group and work. idle(600) lets 600 ms of
        // main-thread work run after each click, so each step's delayed change happens before the
        // next click.
        for (int id : new int[] {R.id.manImage, R.id.nextButton, R.id.ib_after_90, R.id.life2}) {
            wizard.findViewById(id).performClick();
            idle(600);
        }
        nextStarted(MainActivity_.class);

        // The server's user record holds each choice: gender 1 from manImage, and the birthday and
        // personality set to the texts of the chosen labels.
        ServerState.User user = server.state.userByPhone(phone);
        assertEquals(1, user.gender);
        assertEquals(wizard.getString(R.string.user_age_after_90), user.birthday);
        assertEquals(wizard.getString(R.string.user_work_2), user.personality);
        // Clears greenDAO's cached entities, so load reads the row from the database instead of
        // returning an object already held in memory.
        XApplication.getDaoSession().clearIdentityScopes();
        UserInfo row = XApplication.getDaoSession().getUserInfoDao().load(user.id);
        assertEquals(1, row.getGender());
        assertEquals(user.birthday, row.getBirthday());
        assertEquals(user.personality, row.getPersonality());

        // The login is now saved, so a second start goes straight to the main screen.
        Robolectric.buildActivity(SplashActivity_.class).setup();
        nextStarted(MainActivity_.class);
    }

    @Test
    public void invalidPhoneAndWrongCodeGetTheirToastsAndThePhoneClearsByItsButton() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.userProtocolButton).performClick();
        // The intent caught by nextStarted is used to build the agreement screen, so it opens with
        // what the login screen sent.
        Activity agreement = Robolectric.buildActivity(UserAgreementActivity_.class, nextStarted(UserAgreementActivity_.class)).setup().get();
        assertEquals(agreement.getString(R.string.user_agreement_title), ((TextView) agreement.findViewById(R.id.titleTv)).getText().toString());
        agreement.findViewById(R.id.backButton).performClick();
        assertTrue(agreement.isFinishing());

        // Seven digits is too short for a phone number. The code request is refused with a toast
        // and nothing is sent.
        type(login, R.id.userNameEdit, "1390000");
        login.findViewById(R.id.validateCode).performClick();
        assertEquals(login.getString(R.string.user_register_phone_legal), ShadowToast.getTextOfLatestToast());
        View clear = login.findViewById(R.id.nickNameDeleteIcon);
        // The clear icon shows while the field has text, and clicking it empties the field and
        // hides the icon.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.userNameEdit)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        String phone = "13900002222";
        login = requestCode(phone);
        // Picks a code that can't match the one sent: "1111" if the server sent "0000", otherwise
        // "0000".
        type(login, R.id.validateEdit, server.smsCode(phone).equals("0000") ? "1111" : "0000");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(false);
        // Unchecking the agreement box disables login even with both fields filled.
        assertFalse(login.findViewById(R.id.login_but).isEnabled());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.login_but).performClick();
        // The expected toast is the tip the app keeps under key "2001".
        String tip = ResourceUtils.getTipDetails().get("2001");
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDisabledAccountIsToldAndGoesNowhere() throws Exception {
        String phone = "13900003333";
        // Status -1 on the server's user record marks this account as disabled.
        server.addUser(phone, "off").status = -1;
        LoginActivity_ login = requestCode(phone);
        type(login, R.id.validateEdit, server.smsCode(phone));
        login.findViewById(R.id.login_but).performClick();
        waitFor(() -> "您的账号已被禁用.".equals(ShadowToast.getTextOfLatestToast()));
        // The login screen finishes itself after the toast and opens nothing else.
        assertTrue(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRegisteredUserLogsInStraightToMain() throws Exception {
        String phone = "13900004444";
        // addUser makes the number known to the server, so this login skips the registration
        // wizard that a new number gets.
        server.addUser(phone, "老用户").personality = "学生";
        LoginActivity_ login = requestCode(phone);
        String code = server.smsCode(phone);
        type(login, R.id.validateEdit, code);
        login.findViewById(R.id.login_but).performClick();
        nextStarted(MainActivity_.class);
        // The code is kept only as a sign of the login, not as it was typed.
        assertFalse(prefs().password().get().isEmpty());
        assertNotEquals(code, prefs().password().get());
    }

    /** The login screen with the phone typed and its code requested (device registration first). */
    private LoginActivity_ requestCode(String phone) throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.userNameEdit, phone);
        login.findViewById(R.id.validateCode).performClick();
        // validateKey is saved only when the server answers the code request, so a code typed
        // before this wait could come too early.
        waitFor(() -> !prefs().validateKey().get().isEmpty());
        return login;
    }

    /**
     * A new UserPrefsFields on each call reads the application's preferences as they are now, and
     * nothing is held between tests.
     */
    private static UserPrefsFields prefs() {
        return new UserPrefsFields(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextStarted(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // first non-null intent across later polls instead of losing it.
        waitFor(() -> (next[0] = next[0] != null ? next[0]
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The intent must name the expected activity class, or the test fails here.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
