/*
 * Shows the about screen, filling the title bar and a version line built from
 * AppBuildConfig.VERSION_NAME.
 */
package cn.landabex.houlai.activity.user;

import android.widget.TextView;

import cn.landabex.houlai.AppBuildConfig;
import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.titlebar.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * About screen: the app's name and the version of this build.
 */
@EActivity(R.layout.activity_about_app)
public class AboutAppActivity extends BaseActivity {

    /**
     * Assigned by the generated subclass before init runs; init depends on it.
     */
    TitleBar titleBar;

    @ViewById(R.id.versionText)
    TextView mVersionText;

    @AfterViews
    public void init() {
        titleBar.setTitleRes(R.string.user_about_title);
        // The version name is inserted into the user_about_version format string.
        mVersionText.setText(getString(R.string.user_about_version, AppBuildConfig.VERSION_NAME));
    }
}
