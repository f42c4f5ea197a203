/*
 * Plays a loading animation on plumeImage and, when it ends, tells the hosting activity through
 * EmotionEditListener.onExchangeComplete. onAttach casts the activity to that listener, and
 * initViews starts the animation once the view is bound. Back presses are answered with true, and
 * taps on layoutMain reach an empty handler.
 */
package cn.landabex.houlai.activity.emotion;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment (R.layout.fragment_emotion_loading_main)
public class EmotionCreateLoadingFragment extends BaseFragment {

    public static final String FLAG = "stepTwo";

    @ViewById(R.id.plumeImage)
    ImageView plumeImage;
    private EmotionEditListener mListener;

    @AfterViews
    public void initViews() {
        // Posting to plumeImage defers loading the animation until the view has been attached, and
        // getActivity() is read inside the runnable.
        plumeImage.post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.load_animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The fragment's only signal to the host; it depends on the cast in
                        // onAttach having succeeded.
                        mListener.onExchangeComplete();
                    }
                });
                plumeImage.startAnimation(animation);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement EmotionEditListener fails this cast; the exception is
            // only printed, and mListener keeps its previous value.
            mListener = (EmotionEditListener) activity;
        } catch (Exception e) {
            try {
                throw new Exception("请实现OnEmotionStepChangedListener接口");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Click(R.id.layoutMain)
    public void onClick() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    // Clears the drawable and drops the reference before the base class cleanup; the try also
    // catches a null plumeImage, for example on a second call.
    @Override
    public void recyleBitmap() {
        try {
            plumeImage.setImageDrawable(null);
            plumeImage = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.recyleBitmap();
    }
}
