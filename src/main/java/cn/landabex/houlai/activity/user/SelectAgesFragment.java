/*
 * Registration step where the user picks an age band from five buttons. Once the views are bound,
 * it preselects the button whose label equals the stored birthday and logs an analytics event. A
 * tap makes that button the only selected one, writes its label into the shared user info as the
 * birthday, asks the host to save and moves straight on to the work step. Back, from the button or
 * the system, returns to the sex step.
 */
package cn.landabex.houlai.activity.user;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.utils.view.ClickUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EFragment(R.layout.fragment_register_select_ages)
public class SelectAgesFragment extends BaseFragment
{

    /**
     * The five age buttons. Each button's text is the exact value stored as the birthday.
     */
    @ViewsById({R.id.ib_before_70, R.id.ib_after_70, R.id.ib_after_80, R.id.ib_after_90, R.id.ib_after_95})
    List<Button> mButtons;
    @ViewById(R.id.layoutMain)
    RelativeLayout mLayoutMain;
    private RegistStepListener onRegistStepChangeListener;
    /**
     * The one selected button, or null before any choice. It is kept so the next tap can clear it.
     */
    View mCurrentSelectedButton;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement RegistStepListener. Otherwise the cast fails, the
            // error is only printed and the field stays null.
            onRegistStepChangeListener = (RegistStepListener) activity;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Click(R.id.backButton)
    public void onBackButtonClicked(View v)
    {
        ClickUtils.suppressClickBriefly(v);
        onRegistStepChangeListener.showSelectSex();
    }

    @Click(R.id.ib_before_70)
    public void onIb_before_70Clicked(View view)
    {
        selectButton(view);
    }

    @Click(R.id.ib_after_70)
    public void onIb_after_70Clicked(View view)
    {
        selectButton(view);
    }

    @Click(R.id.ib_after_80)
    public void onIb_after_80Clicked(View view)
    {
        selectButton(view);
    }

    @Click(R.id.ib_after_90)
    public void onIb_after_90Clicked(View view)
    {
        selectButton(view);
    }

    @Click(R.id.ib_after_95)
    public void onIb_after_95Clicked(View view)
    {
        selectButton(view);
    }

    @AfterViews
    public void selectButtonByAge()
    {
        // equals is called on the label, so a null birthday matches nothing and no button starts
        // selected. When labels repeat, only the first match is used.
        String birtyday = onRegistStepChangeListener.getUserRetInfo().getBirthday();
        for (Button button : mButtons)
        {
            String text = button.getText().toString();
            if (text.equals(birtyday))
            {
                button.setSelected(true);
                this.mCurrentSelectedButton = button;
                break;
            }
        }

        MobclickAgent.onEvent(mActivity, "in_howold");
    }

    public void selectButton(View buttonView)
    {
        // Clearing the old selection first keeps at most one button selected. Tapping the already
        // selected button leaves it selected and still advances.
        if (this.mCurrentSelectedButton != null)
        {
            this.mCurrentSelectedButton.setSelected(false);
        }
        buttonView.setSelected(true);
        this.mCurrentSelectedButton = buttonView;

        Button button = (Button) this.mCurrentSelectedButton;
        onRegistStepChangeListener.getUserRetInfo().setBirthday(button.getText().toString());
        // The save is requested before navigation. When the host is RegisterActivity_, the save is
        // queued on a background thread and may finish after the next step appears.
        onRegistStepChangeListener.saveUserInfoToDB();
        onRegistStepChangeListener.showSelectWorks();
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true after showing the sex step, the same target as the back button.
        onRegistStepChangeListener.showSelectSex();
        return true;
    }
}
