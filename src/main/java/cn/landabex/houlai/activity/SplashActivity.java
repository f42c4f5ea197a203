/*
 * Splash screen that makes sure the device is registered and then forwards the user to the right
 * entry activity. initViews plays the entrance animation and, when the device id or key is
 * missing, either enables push and queues registerDevice or routes straight away without a
 * network. initView runs 1500 ms later on the UI thread: it moves values from the older
 * AppPreferences store into mThenPrefs and routes once device credentials exist. registerDevice
 * sends the init request, whose reply or error ends in goToLogin. goToLogin may be reached more
 * than once, and the isFinishing check lets only the first call start an activity.
 */
package cn.landabex.houlai.activity;

import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.user.LoginActivity_;
import cn.landabex.houlai.activity.user.LoginRegisterActivity_;
import cn.landabex.houlai.activity.user.RegisterActivity_;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.file.FileUtils;
import cn.landabex.houlai.common.utils.http.Initializer;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.net.NetworkUtils;
import cn.landabex.houlai.common.utils.prefs.AppPreferences;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.account.AccountRequester;
import cn.landabex.houlai.init.InitRequester;
import cn.landabex.houlai.entity.json.user.AppInitRetInfo;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

@EActivity(R.layout.activity_user_splash)
public class SplashActivity extends BaseActivity {

    /**
     * Written in registerDevice on a background thread and read back in onRequestComplete, where
     * it is stored as the device id.
     */
    String                  device_token;
    @ViewById
    TextView                tip;
    @AnimationRes
    Animation               entrance;
    @Bean
    InitRequester           initController;
    @Bean
    AccountRequester        userController;

    /**
     * Runs after the layout views and resources are injected, so tip and entrance are usable here.
     */
    @AfterViews
    public void initViews() {
        entrance.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        tip.startAnimation(entrance);
        // Unless both deviceId() and deviceKey() are non-empty (as initView needs to route), device
        // registration runs first. Without a network, it goes straight to routing.
        if (TextUtils.isEmpty(mThenPrefs.deviceId().get()) || TextUtils.isEmpty(mThenPrefs.deviceKey().get())) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                PushAgent.getInstance(this).enable();
                XApplication.getInstance().pushEnabled = true;
                registerDevice();
            } else {
                goToLogin();
            }
            // The directories are created only on the branch where device credentials were
            // missing.
            createDocumentDir();
        }
        // Scheduled on every launch; with its 1500 ms delay it runs before the 2000 ms delayed
        // registerDevice.
        initView();
    }

    /**
     * Reads the older store through AppPreferences; a non-empty device_id there means the
     * migration has not yet happened.
     */
    @UiThread(delay = 1500)
    public void initView() {
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        String device_id = appPreferences.getString("device_id");
        String userName = appPreferences.getString("userName");
        String password = appPreferences.getString("password");
        // Carry the values of the older preference store over into mThenPrefs once
        if (!TextUtils.isEmpty(device_id)) {
            mThenPrefs.edit().deviceId().put(device_id)
                    .userName().put(userName)
                    .password().put(password)
                    .accessKey().put(appPreferences.getString("access_key"))
                    .accessToken().put(appPreferences.getString("access_token"))
                    .userId().put(appPreferences.getLong("userid"))
                    .validateKey().put(appPreferences.getString("validate_key"))
                    .deviceKey().put(appPreferences.getString("device_key"))
                    .apply();
            // Clearing device_id in the older store makes later launches skip this migration
            // block.
            appPreferences.setString("device_id", "");
        }
        // Both checks are needed, since a key that exists may still hold an empty value; if both
        // are filled, routing happens here without registration.
        if (mThenPrefs.deviceId().exists() && !TextUtils.isEmpty(mThenPrefs.deviceId().get())
                && mThenPrefs.deviceKey().exists()
                && !TextUtils.isEmpty(mThenPrefs.deviceKey().get())) {
            goToLogin();
        }
        if ("https://api.service.example".contains("api.service.example")) {
            MobclickAgent.setDebugMode(false);
            MobclickAgent.updateOnlineConfig(this);
            AnalyticsConfig.enableEncrypt(true);
        }
        // The .nomedia file in NO_MEDIA_DIR is created on every run of initView when it is
        // missing.
        FileUtils.createFileIfMissing(AppConfig.NO_MEDIA_DIR + ".nomedia");
        Initializer.initSslFactory(getApplicationContext());
    }

    /**
     * Runs on a background thread 2000 ms after the call; the init request passes this activity as
     * its callback, so the reply reaches onRequestComplete.
     */
    @Background(delay = 2000)
    public void registerDevice() {
        device_token = PushAgent.getInstance(this).getRegistrationId();
        initController.requestInit(device_token, this, this);
    }

    private void createDocumentDir() {
        FileUtils.createDirectory(AppConfig.ROOT_DIR + AppConfig.MAIN_SUB_DIR);
        FileUtils.createDirectory(AppConfig.ROOT_DIR + "houlai/downloadCache/");
        FileUtils.createDirectory(AppConfig.ROOT_DIR + "houlai_");
        FileUtils.createDirectory(AppConfig.ROOT_DIR + AppConfig.EXTRA_SUB_DIR);
    }

    /**
     * Full credentials lead to RegisterActivity_ when both personality and job are empty, and to
     * MainActivity_ otherwise. A device id with a user name but no password leads to
     * LoginActivity_. Everything else leads to LoginRegisterActivity_. Only the first call starts an
     * activity and finishes the splash; a later one finds it finishing.
     */
    @UiThread
    public void goToLogin() {
        // Guards against double routing: later calls from initView, the request reply or an error
        // handler stop here once finish() has run.
        if (isFinishing()) {
            return;
        }
        if (isExistUserLoginInfo()) {
            // The session is loaded before reading userInfo, because the personality and job
            // checks depend on it.
            UserSession.load(getApplicationContext());
            String job = UserSession.getInstance().userInfo.getJob();
            if (TextUtils.isEmpty(UserSession.getInstance().userInfo.getPersonality())
                    && TextUtils.isEmpty(job)) {
                RegisterActivity_.intent(this).start();
            } else {
                MainActivity_.intent(this).start();
            }
            finish();
        } else if (!TextUtils.isEmpty(mThenPrefs.deviceId().get())
                && !TextUtils.isEmpty(mThenPrefs.userName().get())) {
            LoginActivity_.intent(this).start();
            finish();
        } else {
            LoginRegisterActivity_.intent(this).start();
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish, including those in goToLogin, uses the right-to-left slide transition.
        super.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * True only when user name, password and device id are all non-empty; an empty device id alone
     * sends the user to LoginRegisterActivity_.
     */
    private boolean isExistUserLoginInfo() {
        return !TextUtils.isEmpty(mThenPrefs.userName().get())
                && !TextUtils.isEmpty(mThenPrefs.password().get())
                && !TextUtils.isEmpty(mThenPrefs.deviceId().get());
    }

    /**
     * Must run off the UI thread. Every reply, whatever its tag, ends in goToLogin, which is
     * posted to the UI thread.
     */
    @Override
    @SupposeBackground
    public void onRequestComplete(String content, String tag, Object extra) {
        super.onRequestComplete(content, tag, extra);
        if ("init".equals(tag)) {
            // If parsing fails and returns null, nothing is stored, but the flow still reaches
            // goToLogin.
            AppInitRetInfo json = JsonParser.parse(content, AppInitRetInfo.class);
            if (json != null) {
                String device_key = json.getDevice_key();
                // Stores the key from the reply together with the token captured in registerDevice.
                mThenPrefs.edit().deviceKey().put(device_key)
                        .deviceId().put(device_token)
                        .apply();
            }
        } else if ("login".equals(tag)) {
            // Saves the reply with the stored user name and password and then reloads UserSession,
            // so goToLogin reads the fresh user info.
            userController.saveLogin(content, mThenPrefs.userName().get(), mThenPrefs.password().get(), this);
            UserSession.load(getApplicationContext());
        }
        goToLogin();
    }

    @Override
    @UiThread
    public void showErrorInfo(String msg) {
        // Posted to the UI thread; after the error is shown the user is still routed, so a failed
        // request does not leave the splash on screen.
        super.showErrorInfo(msg);
        goToLogin();
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onNetWorkError(String errorMsg) {
        super.onNetWorkError(errorMsg);
        goToLogin();
    }
}
