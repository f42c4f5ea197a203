/*
 * Registration step for choosing a gender with two mutually exclusive buttons. A tap selects one
 * button, clears the other and shows a one-time notice unless a gender was already stored. Next
 * refuses to continue without a selection. Otherwise it stores 1 or 2 in the shared user info,
 * asks the host to save and moves on to the age step. Back, from the button or the system, asks
 * the host to exit.
 */
package cn.landabex.houlai.activity.user;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.utils.view.ClickUtils;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_register_select_sex)
public class SelectSexFragment extends BaseFragment{

	private RegistStepListener onRegistStepChangeListener;
	@ViewById(R.id.manImage)
	Button manBut;
	@ViewById(R.id.womanImage)
	Button womanBut;

	/**
	 * Set once the notice has been shown or a stored gender was found, so the notice appears at
	 * most once per fragment instance.
	 */
	boolean isShowTip;
	@Click(R.id.manImage)
	public void onManImageClicked(View v){
		showTip();
		manBut.setSelected(true);
		womanBut.setSelected(false);
	}
	@Click(R.id.womanImage)
	public void onWoManImageClicked(View v){
		showTip();
		manBut.setSelected(false);
		womanBut.setSelected(true);
	}
	
	public void showTip()
	{
		if (!isShowTip)
		{
			isShowTip = true;
			showToastMessage("性别注册后不可更改哦。");
		}
	}
	
	@Click(R.id.backButton)
    public void onBackButtonClicked(View v)
	{
        ClickUtils.suppressClickBriefly(v);
        onRegistStepChangeListener.exit();
    }
	@Click(R.id.nextButton)
	public void onNextButtonClicked(View v){
        ClickUtils.suppressClickBriefly(v);
		if (!manBut.isSelected() && !womanBut.isSelected())
		{
			showToastMessage("请选择性别~");
			return;
		}
		
		// Two steps turn the selection into the stored code. Man gives 1 and stays 1; woman gives
		// 0 and becomes 2. Only 1 or 2 is ever stored here.
		int result = manBut.isSelected() ? 1 : 0;
	
		result = result == 0 ? 2 : 1;
		onRegistStepChangeListener.getUserRetInfo().setGender(result);
        onRegistStepChangeListener.saveUserInfoToDB();

        onRegistStepChangeListener.showSelectAge();
	}
	
	@AfterViews
	public void initView()
	{
		// Any value other than 1 or 2 leaves both buttons clear and the notice still pending.
		int gender = onRegistStepChangeListener.getUserRetInfo().getGender();
		if (gender == 1)
		{
			manBut.setSelected(true);
			isShowTip = true;
		}
		else if (gender == 2)
		{
			womanBut.setSelected(true);
			isShowTip = true;
		}

        MobclickAgent.onEvent(mActivity, "in_gender");
	}
	

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onRegistStepChangeListener = (RegistStepListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        onRegistStepChangeListener.exit();
        return true;
    }
}
