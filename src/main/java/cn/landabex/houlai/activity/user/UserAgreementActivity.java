/*
 * Sets the title from a string resource once the views exist, and makes the back button and the
 * system back key leave the same way.
 */
package cn.landabex.houlai.activity.user;

import android.view.View;

import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.titlebar.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 用户协议: the agreement text under the title bar, opened from the login screen.
 */
@EActivity(R.layout.activity_user_agreement)
public class UserAgreementActivity extends BaseActivity {

    @Bean
    TitleBar titleBar;

    @AfterViews
    public void initView() {
        titleBar.setTitleRes(R.string.user_agreement_title);
    }

    @Click(R.id.backButton)
    public void onBackButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The back button and the back key both end here, so either exit gets the same slide in
        // from the left.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
