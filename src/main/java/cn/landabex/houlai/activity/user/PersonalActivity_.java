/*
 * Extends PersonalActivity to bind its layout views and its click, editor-action and text-change
 * listeners, to build its preferences, update checker and account requester, and to move UI-facing
 * overrides onto the main thread through a main-looper Handler. onCreate installs this instance's
 * notifier and registers the activity as a listener before super.onCreate runs, then inflates the
 * layout. The setContentView overrides fire that notifier, which calls onViewChanged to look up
 * views, attach listeners and finally call init(). Several display overrides post at once or after
 * a fixed delay, and both doRequestService overloads run the parent's request as a
 * BackgroundExecutor task.
 */
package cn.landabex.houlai.activity.user;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.common.widget.CircleImageView;
import cn.landabex.houlai.account.AccountRequesterFactory;
import cn.landabex.houlai.update.UpdateCheckBackground;
import cn.landabex.houlai.entity.json.app.UpdateRetInfo;

import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalActivity_
    extends PersonalActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it collects the listeners registered during init_ and is
     * fired from every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread; it also
     * carries the delayed posts used for logout, soft input and the progress dialog.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registerOnViewChangedListener call in init_
        // lands on it; the previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the fields it sets already exist when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the setContentView override below, which fires
        // onViewChanged; views are bound only after this line.
        setContentView(R.layout.activity_personal_main);
    }

    /**
     * Creates the preferences wrapper, the update checker and the account requester and registers
     * the activity as a view-change listener; it must run while onViewChangedNotifier_ is the
     * current notifier.
     */
    private void init_(Bundle savedInstanceState) {
        mThenPrefs = new UserPrefsFields(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        updateController = UpdateCheckBackground.newInstance(this);
        userController = AccountRequesterFactory.create(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged on the registered listeners after the layout is attached, so the
        // findViewById calls there see the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Sends the same notification as the int overload, so views are rebound whichever overload
        // is used.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this activity from a Context, a platform Fragment or a support
     * Fragment; the fragment forms let startForResult return the result to that fragment.
     */
    public static PersonalActivity_.IntentBuilder intent(Context context) {
        return new PersonalActivity_.IntentBuilder(context);
    }

    public static PersonalActivity_.IntentBuilder intent(android.app.Fragment fragment) {
        return new PersonalActivity_.IntentBuilder(fragment);
    }

    public static PersonalActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new PersonalActivity_.IntentBuilder(supportFragment);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The platform only calls onBackPressed from key events from API 5 on, so below that a
        // first, non-repeated back press is routed there by hand; the event still goes on to
        // super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt()) < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up views in the layout inflated in onCreate; a missing id leaves the field null
        // rather than failing here.
        mLayoutMain = ((RelativeLayout) hasViews.findViewById(R.id.layoutMain));
        mNewVersionTip = hasViews.findViewById(R.id.newVersionTip);
        mUserHead = ((CircleImageView) hasViews.findViewById(R.id.userHeadImage));
        mUserName = ((EditText) hasViews.findViewById(R.id.userName));
        mBackButton = ((Button) hasViews.findViewById(R.id.backButton));
        mAgeAndWork = ((TextView) hasViews.findViewById(R.id.ageAndWork));
        {
            // Each listener block is skipped when its view is absent, so a layout without that id
            // gets no handler.
            View view = hasViews.findViewById(R.id.logoutButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PersonalActivity_.this.onLogoutButtonClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.backButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PersonalActivity_.this.onBackButtonClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.adviceBackButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PersonalActivity_.this.onAdviceBackButtonClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.updateButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PersonalActivity_.this.onUpdateButtonClicked(view);
                    }

                }
                );
            }
        }
        {
            // userName gets three hooks: this click handler, an editor-action handler and a text
            // watcher.
            View view = hasViews.findViewById(R.id.userName);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PersonalActivity_.this.onInputEditClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.userName);
            if (view!= null) {
                ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        // The parent's return value decides whether the editor action counts as
                        // consumed.
                        return PersonalActivity_.this.onEditorActionsOnInputEdit(view, actionId, event);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.aboutButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PersonalActivity_.this.onAboutButtonClicked(view);
                    }

                }
                );
            }
        }
        {
            // textView is final so the watcher can pass this same view back to the parent together
            // with the change range.
            final TextView textView = ((TextView) hasViews.findViewById(R.id.userName));
            if (textView!= null) {
                textView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Only onTextChanged forwards, because the other two callbacks are empty;
                        // the arguments are passed in the order text, view, before, start, count.
                        PersonalActivity_.this.onTextChangedOnUserName(charSequence, textView, before, start, count);
                    }

                }
                );
            }
        }
        // init() runs last, after every field and listener above is set, so the parent's setup can
        // rely on them.
        init();
    }

    @Override
    public void showToastMessage(final int id) {
        // Runs directly when already on the main thread and otherwise posts to handler_; the other
        // show, network-error and logout overrides below use the same check-then-post pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(id);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.showToastMessage(id);
                }

            }
            );
        }
    }

    @Override
    public void onNetWorkError(final String error) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNetWorkError(error);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.onNetWorkError(error);
                }

            }
            );
        }
    }

    @Override
    public void showLogoutConfirm(final String reason) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogoutConfirm(reason);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.showLogoutConfirm(reason);
                }

            }
            );
        }
    }

    @Override
    public void showErrorInfo(final String error) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorInfo(error);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.showErrorInfo(error);
                }

            }
            );
        }
    }

    @Override
    public void showToastMessage(final String msg, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(msg, duration);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.showToastMessage(msg, duration);
                }

            }
            );
        }
    }

    @Override
    public void showToastMessage(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(msg);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.showToastMessage(msg);
                }

            }
            );
        }
    }

    @Override
    public void showToastMessage(final int stringId, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(stringId, duration);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.showToastMessage(stringId, duration);
                }

            }
            );
        }
    }

    @Override
    public void logoutDelay() {
        // Always posted, even from the main thread, and run 300 ms later, so logoutDelay returns
        // before the parent's logout work starts.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                PersonalActivity_.super.logoutDelay();
            }

        }
        , 300);
    }

    @Override
    public void showLogout(final String reason) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogout(reason);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.showLogout(reason);
                }

            }
            );
        }
    }

    @Override
    public void logout() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.logout();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PersonalActivity_.super.logout();
                }

            }
            );
        }
    }

    @Override
    public void showSoftInputWindow(final TextView view) {
        // Waits 200 ms before the parent shows the soft keyboard for view.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                PersonalActivity_.super.showSoftInputWindow(view);
            }

        }
        , 200);
    }

    @Override
    public void stopProgressDialog() {
        // Always posted rather than run inline, so even a call from the main thread dismisses the
        // dialog on a later loop pass.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PersonalActivity_.super.stopProgressDialog();
            }

        }
        );
    }

    @Override
    public void startProgressDialog() {
        // The parent's dialog is shown 2000 ms after the call; a stopProgressDialog made before
        // then is queued to run earlier, since it is posted without delay.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                PersonalActivity_.super.startProgressDialog();
            }

        }
        , 2000);
    }

    @Override
    public void modifyComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PersonalActivity_.super.modifyComplete();
            }

        }
        );
    }

    @Override
    public void update(final UpdateRetInfo pkgRetInfo) {
        // Hands the update result to the parent on the main thread; pkgRetInfo is captured as
        // passed.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PersonalActivity_.super.update(pkgRetInfo);
            }

        }
        );
    }

    @Override
    public void doRequestService(final String url, final com.loopj.android.http.RequestParams reqParams, final int reqType, final String requestTag) {
        BackgroundExecutor.checkBgThread();
        // The parent request runs as a BackgroundExecutor task with no delay; any throwable is
        // caught so it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PersonalActivity_.super.doRequestService(url, reqParams, reqType, requestTag);
                } catch (Throwable e) {
                    // Forwarding to the default handler treats a background failure the same way
                    // as an uncaught exception on any other thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e) ;
                }
            }

        }
        );
    }

    @Override
    public void doRequestService(final String url, final com.loopj.android.http.RequestParams reqParams, final int reqType, final String requestTag, final Object obj) {
        BackgroundExecutor.checkBgThread();
        // Same as the four-argument overload, with obj passed through to the parent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PersonalActivity_.super.doRequestService(url, reqParams, reqType, requestTag, obj);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e) ;
                }
            }

        }
        );
    }

    @Override
    public void onRequestComplete(final String response, final String tag, final Object obj) {
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(response, tag, obj);
    }

    @Override
    public void onRequestComplete(final String response, final String tag) {
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(response, tag);
    }

    /**
     * Builds the intent for PersonalActivity_; when created from a fragment it keeps that fragment
     * so results go back to it.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, PersonalActivity_.class);
        }

        public IntentBuilder(android.app.Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), PersonalActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The support fragment wins over the platform fragment, and the builder's own context
            // is used only when neither was given; each constructor sets at most one of the two
            // fields.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }
    }

}
