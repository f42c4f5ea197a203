/*
 * Plays the clip on the surface and, on a worker thread, checks the stored prefs. If all three
 * values are present and the loaded session has user info, it switches to the main screen on the
 * UI thread and finishes. Otherwise both buttons lead to the login screen. The player is started,
 * paused and released with the activity's resume, pause and destroy.
 */
package cn.landabex.houlai.activity.user;

import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import cn.landabex.houlai.R;
import cn.landabex.houlai.account.AccountRequester;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.media.VideoSurfacePlayer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 欢迎页: a looping clip behind the login and register buttons. Login and registration are one
 * SMS flow, so both buttons open the login screen.
 */
@Fullscreen
@EActivity(R.layout.activity_user_login_register)
public class LoginRegisterActivity extends BaseActivity {

    @ViewById
    SurfaceView surfaceView;

    @Bean
    AccountRequester userController;

    VideoSurfacePlayer player;

    @AfterViews
    public void initView() {
        // The player exists only after this runs; onResume, onPause and onDestroy use it without a
        // null check, so they rely on the views having been bound first.
        player = new VideoSurfacePlayer(surfaceView);
        // initData is @Background, so this call returns at once and the check runs on a worker
        // thread.
        initData();
    }

    @Click(R.id.login_but)
    public void onLoginClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        gotoLogin();
    }

    @Click(R.id.register_but)
    public void onRegistClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        gotoLogin();
    }

    private void gotoLogin() {
        LoginActivity_.intent(this).start();
        // Called right after start, so the slide animation applies to this transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * A login still stored (user name, code and device id, as the splash checks) goes on to the
     * main screen.
     */
    @Background
    public void initData() {
        // Example: a stored user name and password with an empty deviceId skips the session load
        // entirely, and the screen stays.
        if (!TextUtils.isEmpty(mThenPrefs.userName().get()) && !TextUtils.isEmpty(mThenPrefs.password().get())
                && !TextUtils.isEmpty(mThenPrefs.deviceId().get())) {
            UserSession.load(getApplicationContext());
            // The load can leave userInfo null; then nothing happens and the user stays on this
            // screen.
            if (UserSession.getInstance().userInfo != null) {
                loginSucc();
            }
        }
    }

    @UiThread
    public void loginSucc() {
        MainActivity_.intent(this).start();
        // Finishing before the transition removes this screen from the back stack, so pressing
        // back on the main screen does not return here.
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        player.start();
    }

    @Override
    public void onPause() {
        // The player is paused before super.onPause and released before super.onDestroy.
        player.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
