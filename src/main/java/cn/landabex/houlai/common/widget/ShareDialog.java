/*
 * Shows a bottom sheet of four share targets over a dimmed background and reports the choice
 * through ActionSheetListener. The fragment has no view of its own: onCreateView() adds a
 * full-screen overlay to the activity's decor view and animates it in. onDestroyView() animates
 * the overlay out and removes it after ALPHA_DURATION. show() adds the fragment to the back stack,
 * dismiss() pops and removes it, and mDismissed makes each of them take effect only once per
 * showing. Builder packs the options into arguments, creates the fragment through
 * Fragment.instantiate() and shows it.
 */
package cn.landabex.houlai.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.view.ViewFinder;

public class ShareDialog extends Fragment implements View.OnClickListener
{
    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

    /**
     * Starts true so the first show() goes ahead. show() clears it and dismiss() sets it, so
     * repeated calls to either do nothing.
     */
    private boolean mDismissed = true;
    private ActionSheetListener mListener;
    private boolean isCancel = true;

    public interface ActionSheetListener
    {
        void onWechatSelected(ShareDialog dialog);

        void onCircleSelected(ShareDialog dialog);

        void onQzoneSelected(ShareDialog dialog);

        void onWeiboSelected(ShareDialog dialog);

        void onDismissed();
    }

    /**
     * Id given to the background view so onClick() can tell it apart from the share buttons.
     */
    private static final int BG_VIEW_ID = 10;
    private static final int CANCEL_BUTTON_ID = 100;
    private static final int TRANSLATE_DURATION = 200;
    /**
     * The overlay is removed this long after the exit animations start, which covers the longer
     * alpha fade as well as the 200 ms slide.
     */
    private static final int ALPHA_DURATION = 500;

    private View mBg;
    private LinearLayout mPanel;
    private View mView;
    private ViewGroup mGroup;

    /**
     * The back stack entry lets Back pop the fragment, which destroys its view and takes the
     * overlay down through onDestroyView().
     */
    public void show(FragmentManager fm, String tag)
    {
        if (mDismissed)
        {
            mDismissed = false;
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public View getPanelView()
    {
        return mPanel;
    }

    /**
     * A listener must be set before this runs. It is told here, and onDestroyView() does not tell it again.
     */
    public void dismiss()
    {
        if (!mDismissed)
        {
            mDismissed = true;
            mListener.onDismissed();
            // Popping the entry added in show() and removing the fragment both lead to
            // onDestroyView(), which plays the exit animation.
            getFragmentManager().popBackStack();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Hides the soft keyboard from whichever view has focus before the sheet covers the
        // window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            View v = getActivity().getCurrentFocus();
            if (v != null)
            {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        mView = createView(container, inflater);
        // The overlay goes into the decor view rather than the fragment's container, so it covers
        // the whole window.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mGroup.addView(mView);
        mBg.startAnimation(createAlphaInAnimation());
        mPanel.startAnimation(createTranslationInAnimation());
        // The default onCreateView() returns null, so the fragment itself adds no view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private Animation createTranslationInAnimation()
    {
        // Slides the panel up from one panel height below its place; with RELATIVE_TO_SELF, 1f is
        // the panel's own height.
        Animation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mAnimation.setDuration(TRANSLATE_DURATION);
        return mAnimation;
    }

    private Animation createAlphaInAnimation()
    {
        Animation mAnimation = new AlphaAnimation(0f, 1f);
        mAnimation.setDuration(ALPHA_DURATION);
        return mAnimation;
    }

    private Animation createTranslationOutAnimation()
    {
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
        mAnimation.setDuration(TRANSLATE_DURATION);
        // fillAfter keeps the panel off-screen until the overlay is removed.
        mAnimation.setFillAfter(true);
        return mAnimation;
    }

    private Animation createAlphaOutAnimation()
    {
        Animation mAnimation = new AlphaAnimation(1f, 0f);
        mAnimation.setDuration(ALPHA_DURATION);
        mAnimation.setFillAfter(true);
        // fillAfter keeps the background transparent until the overlay is removed.
        return mAnimation;
    }

    private View createView(ViewGroup container, LayoutInflater inflater)
    {
        FrameLayout mRootView = new FrameLayout(getActivity());
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBg = new View(getActivity());
        mBg.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Black at alpha 0x88 dims the content behind the sheet.
        mBg.setBackgroundColor(Color.argb(0x88, 0x00, 0x00, 0x00));
        mBg.setId(BG_VIEW_ID);
        mBg.setOnClickListener(this);

        // Inflating against the container without attaching gives the panel's root its parameters.
        // They are then replaced with full width, wrapped height and bottom gravity.
        mPanel = (LinearLayout) inflater.inflate(R.layout.fragment_share_main, container, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        mPanel.setLayoutParams(lp);
        mPanel.setOrientation(LinearLayout.HORIZONTAL);
        mPanel.setVisibility(View.VISIBLE);

        ViewFinder finder = new ViewFinder(mPanel);
        // ViewFinder is given this fragment and the four button ids, which are the ids onClick()
        // handles.
        finder.setOnClickListeners(this, new int[]{R.id.wechat, R.id.wechat_circle, R.id.qzone, R.id.weibo});
        mRootView.addView(mBg);
        mRootView.addView(mPanel);
        return mRootView;
    }

    @Override
    public void onDestroyView()
    {
        // Runs both when the view goes through dismiss() and when Back pops the fragment.
        mPanel.startAnimation(createTranslationOutAnimation());
        mBg.startAnimation(createAlphaOutAnimation());
        // Removal waits ALPHA_DURATION so the exit animations can play while the overlay is still
        // attached.
        mView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mGroup.removeView(mView);
            }
        }, ALPHA_DURATION);
        // dismiss() has told the listener already; Back, which pops the fragment, has not.
        if (!mDismissed)
            mListener.onDismissed();
        super.onDestroyView();
    }

    private boolean getCancelableOnTouchOutside()
    {
        // Reads the arguments that Builder supplies.
        return getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
    }

    public void setActionSheetListener(ActionSheetListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // A background tap counts only when the cancelable argument is true; it then matches no
        // case and just dismisses. A tap on any of the four buttons notifies the listener and then
        // dismisses.
        if (v.getId() != BG_VIEW_ID || getCancelableOnTouchOutside())
        {
            switch (id)
            {
                case R.id.weibo:
                    mListener.onWeiboSelected(this);
                    break;
                case R.id.wechat:
                    mListener.onWechatSelected(this);
                    break;
                case R.id.wechat_circle:
                    mListener.onCircleSelected(this);
                    break;
                case R.id.qzone:
                    mListener.onQzoneSelected(this);
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }

    public static class Builder
    {
        private Context context;
        private String title;
        private String[] otherTitles;
        private ActionSheetListener listener;
        private String tag = "actionSheet";
        /**
         * Defaults to false, so a background tap does not dismiss unless setCancelable(true) is
         * called.
         */
        private boolean cancelable;
        private FragmentManager manager;

        public Builder(Context context, FragmentManager fragmentManager)
        {
            this.context = context;
            this.manager = fragmentManager;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setTitleRes(int titleRes)
        {
            return setTitle(context.getString(titleRes));
        }

        public Builder setOtherTitles(String... otherTitles)
        {
            this.otherTitles = otherTitles;
            return this;
        }

        public Builder setTag(String tag)
        {
            this.tag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder setCancelable(boolean outside)
        {
            this.cancelable = outside;
            return this;
        }

        /**
         * The title and other titles are stored together with the cancelable flag; onClick() reads
         * only the flag.
         */
        public Bundle buildArguments()
        {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_BUTTON_TITLE, title);
            args.putStringArray(ARG_OTHER_BUTTON_TITLES, otherTitles);
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelable);
            return args;
        }

        public ShareDialog show()
        {
            // Fragment.instantiate() creates the fragment through its no-argument constructor and
            // attaches the arguments. The listener is set on the instance afterwards and is not
            // part of the arguments.
            ShareDialog f = (ShareDialog) Fragment.instantiate(context, ShareDialog.class.getName(), buildArguments());
            f.setActionSheetListener(listener);
            f.show(manager, tag);
            return f;
        }
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager)
    {
        return new Builder(context, fragmentManager);
    }
}
