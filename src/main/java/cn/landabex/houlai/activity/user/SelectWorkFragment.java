/*
 * Final registration step: the user picks one of five buttons, and the button's label is stored as
 * the personality. Once the views are bound, it preselects the button whose text equals the stored
 * personality. A tap makes that button the only selected one, writes its label into the shared
 * user info and calls registComplete on the host. Unlike the age step, it makes no separate
 * saveUserInfoToDB call. Back, from the button or the system, returns to the age step.
 */
package cn.landabex.houlai.activity.user;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.utils.view.ClickUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewsById;

@EFragment(R.layout.fragment_register_select_work)
public class SelectWorkFragment extends BaseFragment
{

    @ViewsById({R.id.life1, R.id.life2, R.id.life3, R.id.life4, R.id.life5})
    List<Button> mButtons;
    private RegistStepListener onRegistStepChangeListener;
    View mCurrentSelectedButton;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement RegistStepListener. A failed cast is only printed
            // and leaves the field null.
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
        onRegistStepChangeListener.showSelectAge();
    }

    /**
     * One handler serves all five buttons, and the clicked view decides the value stored.
     */
    @Click({R.id.life1, R.id.life2, R.id.life3, R.id.life4, R.id.life5})
    public void onWorkButtonClicked(View view)
    {
        selectButton(view);
    }

    @AfterViews
    public void selectButtonByPersonality()
    {
        // A null personality matches no label, so no button starts selected. When labels repeat,
        // only the first match is used.
        String personality = onRegistStepChangeListener.getUserRetInfo().getPersonality();
        for (Button button : mButtons)
        {
            String text = button.getText().toString();
            if (text.equals(personality))
            {
                button.setSelected(true);
                this.mCurrentSelectedButton = button;
                break;
            }
        }
    }

    public void selectButton(View buttonView)
    {
        // At most one button stays selected. Tapping the selected button again still calls
        // registComplete.
        if (this.mCurrentSelectedButton != null)
        {
            this.mCurrentSelectedButton.setSelected(false);
        }
        buttonView.setSelected(true);
        this.mCurrentSelectedButton = buttonView;

        Button button = (Button) this.mCurrentSelectedButton;
        onRegistStepChangeListener.getUserRetInfo().setPersonality(button.getText().toString());
        onRegistStepChangeListener.registComplete();
    }

    @Override
    public boolean onBackPressed()
    {
        onRegistStepChangeListener.showSelectAge();
        return true;
    }
}
