/*
 * Runs a multi-step profile setup by swapping sex, age and work fragments inside one container,
 * after copying the current session user's id, gender, personality and birthday into userRetInfo.
 * The RegistStepListener methods move between the steps, and registComplete sends the collected
 * values through the account requester. When the request completes, the returned user is saved
 * through the user DAO, and then the UI-thread loginSucc reloads the session, opens MainActivity_
 * and finishes this activity.
 */
package cn.landabex.houlai.activity.user;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.account.AccountRequester;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.entity.json.user.MUserRetInfo;
import cn.landabex.houlai.entity.json.user.UserRetInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_register_main)
public class RegisterActivity extends BaseActivity implements RegistStepListener {

    SelectSexFragment selectSexFragment;
    SelectAgesFragment selectAgesFragment;
    SelectWorkFragment selectWorkFragment;
    
    UserRetInfo userRetInfo;
    
    @Bean
	AccountRequester userController;

    @AfterViews
    public void initViews() {

        selectSexFragment = new SelectSexFragment_();
        selectAgesFragment = new SelectAgesFragment_();
        selectWorkFragment = new SelectWorkFragment_();

        userRetInfo = new UserRetInfo();
        userRetInfo.setId(UserSession.getInstance().userInfo.getId());
        userRetInfo.setGender(UserSession.getInstance().userInfo.getGender());
        userRetInfo.setPersonality(UserSession.getInstance().userInfo.getPersonality());
        userRetInfo.setBirthday(UserSession.getInstance().userInfo.getBirthday());
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A stored birthday starts the flow on the age step with the sex step added but hidden;
        // otherwise sex is shown first and the age step is added hidden, so both fragments are in
        // the container either way.
        if (!TextUtils.isEmpty(userRetInfo.getBirthday()))
        {
        	ft.add(R.id.frameContainer, selectSexFragment).add(R.id.frameContainer, selectAgesFragment);
        	ft.hide(selectSexFragment).show(selectAgesFragment).commit();
        }
        else
        {
        	ft.add(R.id.frameContainer, selectAgesFragment).add(R.id.frameContainer, selectSexFragment);
        	ft.hide(selectAgesFragment).show(selectSexFragment).commit();
        }
        
        
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void showSelectSex() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Going back to the sex step removes the age fragment, so the next showSelectAge adds it
        // again.
        if (selectAgesFragment.isAdded()) {
            ft.remove(selectAgesFragment);
        }
        ft.show(selectSexFragment).commit();
    }

    @Override
    public void showSelectAge() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (selectWorkFragment.isAdded()) {
            ft.remove(selectWorkFragment);
        }

        // Adds the age fragment again when showSelectSex has removed it.
        if (!selectAgesFragment.isAdded()) {
            ft.add(R.id.frameContainer, selectAgesFragment);
        }
        ft.hide(selectSexFragment);
        ft.show(selectAgesFragment).commit();
    }

    @Override
    public void showSelectWorks() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!selectWorkFragment.isAdded()) {
            ft.add(R.id.frameContainer, selectWorkFragment);
        }
        ft.hide(selectAgesFragment).show(selectWorkFragment).commit();
    }

    @Override
    public void registComplete() {
    	
    	// Sends the values held in userRetInfo with this activity as the callback, so the response
    	// arrives in onRequestComplete below.
    	userController.editFullUser(userRetInfo.getGender(), userRetInfo.getPersonality(), userRetInfo.getBirthday(), this);
     }
    
    @SupposeBackground
    public void onRequestComplete(String response, String tag, Object obj) {
        // Calls the two-argument parent handler, then parses the response as MUserRetInfo and
        // writes its user through the user DAO before switching screens.
        super.onRequestComplete(response, tag);
        MUserRetInfo mRetInfo = JsonParser.parse(response, MUserRetInfo.class);
        userController.saveUser(mRetInfo.getUser(), DaoSessionManager.getInstance(getApplicationContext()).getUserInfoDao());
        loginSucc();
    }
    
    @Background
    public void saveUserInfoToDB(){
    	userController.updateUserProfile(userRetInfo.getId(), userRetInfo.getGender(), userRetInfo.getBirthday(), userRetInfo.getPersonality(), DaoSessionManager.getInstance(getApplicationContext()).getUserInfoDao());
    }
    
    @UiThread
    public void loginSucc(){
    	// Reloads the session from the application context before MainActivity_ starts;
    	// overridePendingTransition comes after finish so the slide animation applies to this
    	// switch.
    	UserSession.load(getApplicationContext());
        MainActivity_.intent(RegisterActivity.this).start();
        RegisterActivity.this.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    
    public UserRetInfo getUserRetInfo() {
		return userRetInfo;
	}

}
