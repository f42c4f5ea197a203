/*
 * Holds the back button, title text and right image button of a screen's top bar. The view fields
 * are filled either by initViews, which looks them up in an Activity through ViewFinder, or by the
 * AndroidAnnotations binding subclass when views change. Both click handlers only briefly suppress
 * repeat clicks on the tapped view. The title setters need titleView to have been found first.
 */
package cn.landabex.houlai.titlebar;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.utils.view.ViewFinder;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewById;

@EBean
public class TitleBar {

    /**
     * topBar has no binding annotation, so only initViews sets it.
     */
    View topBar;
    @ViewById(R.id.backButton)
    Button backButton;
    @ViewById(R.id.titleTv)
    TextView titleView;
    @ViewById(R.id.rightImage)
    ImageButton rightButton;

    /**
     * The binding subclass's click listeners route taps on these two buttons here.
     */
    @Click(R.id.backButton)
    public void onBackClick(View v){
        ClickUtils.suppressClickBriefly(v);
    }
    @Click(R.id.rightImage)
    public void onRightClick(View v){
        ClickUtils.suppressClickBriefly(v);
    }

    public void initViews(Activity activity){
        ViewFinder finder = new ViewFinder(activity);
        topBar = finder.findViewById(R.id.topbarLayout);
        backButton = (Button)finder.findViewById(R.id.backButton);
        titleView = (TextView)finder.findViewById(R.id.titleTv);
        rightButton = (ImageButton)finder.findViewById(R.id.rightImage);
    }

    /**
     * titleView must already have been found by initViews or by view binding.
     */
    public void setTitleText(String text){
        titleView.setText(text);
    }

    public void setTitleRes(int resId){
        titleView.setText(resId);
    }
}
