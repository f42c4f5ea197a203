/*
 * Shows the current user's profile and lets the name be edited. init fills the name, the
 * age-and-work line and a gender avatar from the session user, loading it from the database by
 * stored id if the session has none, then starts an update check. A done or enter action on the
 * name field calls modifyUserNameStart, which validates the text with calculatePlaces and sends an
 * edit request. onRequestComplete routes responses by tag. For "editUser" it saves the returned
 * user and calls modifyComplete. For "updateCheck" it passes the result to update, which may
 * reveal the new-version tip the update button reads. The other buttons navigate, send feedback or
 * log out.
 */
package cn.landabex.houlai.activity.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.prefs.AppPreferences;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.utils.view.DisplayOptionsUtils;
import cn.landabex.houlai.common.widget.CircleImageView;
import cn.landabex.houlai.account.AccountRequester;
import cn.landabex.houlai.update.UpdateChecker;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.json.app.UpdateRetInfo;
import cn.landabex.houlai.entity.json.user.MUserRetInfo;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_personal_main)
public class PersonalActivity extends BaseActivity { 

    @ViewById(R.id.backButton)
    Button mBackButton;

    @ViewById(R.id.layoutMain)
    RelativeLayout mLayoutMain;

    @ViewById(R.id.userHeadImage)
    CircleImageView mUserHead;

    @ViewById(R.id.userName)
    EditText mUserName;

    @ViewById(R.id.ageAndWork)
    TextView mAgeAndWork;

    @Bean
    UpdateChecker updateController;

    @Bean
    AccountRequester userController;

    /**
     * Its visibility is the only state the update button checks: GONE means no differing version
     * has been reported.
     */
    @ViewById(R.id.newVersionTip)
    View mNewVersionTip;

    @Click(R.id.backButton)
    public void onBackButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        finish();
    }

    @Click(R.id.aboutButton)
    public void onAboutButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        AboutAppActivity_.intent(this).start();
        hideSoftInputWindow(mUserName);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Click(R.id.adviceBackButton)
    public void onAdviceBackButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        FeedbackActivity_.intent(this).start();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Click(R.id.updateButton)
    public void onUpdateButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        // A visible tip asks UmengUpdateAgent to force the update flow; while the tip is GONE,
        // only a toast is shown.
        if (mNewVersionTip.getVisibility() == View.GONE) {
            showToastMessage("已是最新版.");
        } else {
            UmengUpdateAgent.forceUpdate(this);
        }
    }

    @Click(R.id.userName)
    public void onInputEditClicked(View v) {
        showEditContent();
    }

    @Click(R.id.logoutButton)
    public void onLogoutButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        logout();
    }

    @TextChange(R.id.userName)
    public void onTextChangedOnUserName(CharSequence text, TextView textView,
            int before, int start, int count) {
    }

    @EditorAction(R.id.userName)
    boolean onEditorActionsOnInputEdit(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers an enter key that carries no editor action, so both the keyboard's done
        // button and enter submit. Returning false leaves the event unconsumed, so default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            modifyUserNameStart(UserSession.getInstance().userInfo, mUserName);
        }
        return false;
    }

    @AfterViews
    public void init() {
        UserInfo userinfo = UserSession.getInstance().userInfo;
        if (userinfo == null) {
            // The id comes from mThenPrefs, set up by the parent. The loaded record is written
            // back into the session so later reads, including modifyComplete, see it.
            long userid = mThenPrefs.userId().get();
            userinfo = DaoSessionManager.getInstance(this).getUserInfoDao().load(userid);
            UserSession.getInstance().userInfo = userinfo;
        }
        
        userinfo = UserSession.getInstance().userInfo;
        mUserName.setText(userinfo.getUsername());
        String birthday = userinfo.getBirthday(); // 年龄
        String personality = userinfo.getPersonality(); // 就业情况

        // When there is no personality value, the job value is shown in its place.
        if (personality == null) {
            personality = userinfo.getJob();
        }

        // The line is shown only when there is a birthday, as birthday and personality joined by a
        // comma; for example "25" and "student" give "25,student".
        if (TextUtils.isEmpty(birthday)) {
            mAgeAndWork.setText("");
        } else {
            mAgeAndWork.setText(birthday + "," + personality);
        }

        int sex = userinfo.getGender(); // 性别

        // Only gender 2 selects the woman drawable; every other value, including 0, selects the
        // man drawable.
        if (sex == 2) {
            mUserHead.setImageDrawable(DisplayOptionsUtils.getDrawable(this,
                    R.drawable.user_sex_select_woman_press));
        } else {
            mUserHead.setImageDrawable(DisplayOptionsUtils.getDrawable(this,
                    R.drawable.user_sex_select_man_press));
        }

        updateController.checkUpdate(this);
        
        MobclickAgent.onEvent(this, "in_personality");
    }

    // 修改个人信息
    private void modifyUserNameStart(UserInfo pUserinfo, TextView pUserName) {
        String name = pUserName.getText().toString();
        // Empty or all-whitespace text is rejected. The saved name is put back and the cursor
        // moved to its end, so nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            showToastMessage(R.string.user_send_user_info_empty);
            pUserName.setText(pUserinfo.getUsername());
            mUserName.setSelection(mUserName.getText().toString().length());
        } else {
            // A name under 4 places gets the same toast and restore, but focus and the keyboard
            // are reopened so the user can retype.
            if(calculatePlaces(name)<4){
                showToastMessage(R.string.user_send_user_info_empty);
                pUserName.setText(pUserinfo.getUsername());
                pUserName.requestFocus();
                showEditContent();

            }else{
                // Only names that passed both checks reach the server. The session name is not
                // updated until modifyComplete.
                userController.editUser(name, this);
                hideSoftInputWindow(mUserName);
            }
        }
    }
	
	/**
	 * Counts display width per char. Chars from 0x0391 to 0xFFE5 add 2, chars from 0x0000 to
	 * 0x00FF add 1, and all others add 0. For example, "abc" gives 3 and is rejected, "abcd" gives
	 * 4 and is accepted, and two chars from the upper range also give 4.
	 */
	public int calculatePlaces(String string) {
		int places = 0;
		char[] tempchar = string.toCharArray();
		for (int i = 0; i < tempchar.length; i++) {
			if (tempchar[i] >= 0x0391 && tempchar[i] <= 0xFFE5) {
				places += 2;
			} else if (tempchar[i] >= 0x0000 && tempchar[i] <= 0x00FF) {
				places += 1;
			}
		}
		return places;
	}

    /**
     * Runs on the UI thread because onRequestComplete calls it off that thread. The session name
     * is taken from the field text, not from the server reply.
     */
    @UiThread
    public void modifyComplete() {
        showToastMessage(R.string.user_send_user_info_succ);
        UserSession.getInstance().userInfo.setUsername(mUserName.getText().toString());
        hideEditContent();
    }

    private void hideEditContent() {
        // Focus moves to the main layout so the name field no longer shows as being edited.
        mUserHead.clearFocus();
        if (mLayoutMain != null) {
            mLayoutMain.requestFocus();
        }
    }

    private void showEditContent() {
        mLayoutMain.clearFocus();
        mUserName.requestFocus();
        // The cursor goes to the end of the current text before the keyboard is shown through the
        // parent's showSoftInputWindow.
        mUserName.setSelection(mUserName.getText().toString().length());
        showSoftInputWindow(mUserName);
    }

    @Override
    @SupposeBackground
    public void onRequestComplete(String content, String tag,
            Object object) {
        // The two-argument parent handler runs first for every tag; tags other than the two below
        // get no further handling here.
        super.onRequestComplete(content, tag);
        if ("editUser".equals(tag)) {
            MUserRetInfo result = JsonParser.parse(content, MUserRetInfo.class);

            // The server's returned user is saved through the DAO before the UI is updated.
            userController.saveUser(result.getUser(), DaoSessionManager.getInstance(this).getUserInfoDao());
            modifyComplete();
        } else if ("updateCheck".equals(tag)) {
            UpdateRetInfo result = JsonParser.parse(content, UpdateRetInfo.class);
            update(result);
        } 
    }

    @UiThread
    public void update(UpdateRetInfo result) {
        // Any difference between the installed version name and the reported one shows the tip,
        // not only a newer version. Nothing here ever hides it again.
        if (result != null) {
            String versionName = result.getVersion();
            String currentVer = null;
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                currentVer = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (!currentVer.equals(versionName)) {
                mNewVersionTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        // Page-start and page-end analytics are paired across onResume and onPause, keyed by the
        // runtime class name.
        MobclickAgent.onPageStart(getClass().getName());
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(getClass().getName());
        super.onPause();
    }

    @Override
    public void finish() {
        // The exit animation is applied after super.finish so it replaces the default transition
        // for this close.
        super.finish();
        overridePendingTransition(R.anim.out_state, R.anim.out_to_left);
    }
}
