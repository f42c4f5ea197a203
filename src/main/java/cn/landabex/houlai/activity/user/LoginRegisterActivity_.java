/*
 * Extends LoginRegisterActivity to do the setup and thread routing the parent expects. onCreate
 * installs this instance's view-change notifier around init_ and super.onCreate, then sets the
 * layout. Each setContentView overload then fires onViewChanged, which binds the surface view and
 * both buttons and ends with initView. UI-facing overrides run the parent method on the main
 * thread: inline when already there, otherwise through handler_, and some always after a fixed
 * delay. Request and data methods run the parent's code on BackgroundExecutor. The static intent
 * factories return a builder that starts this activity from a context or a fragment.
 */
package cn.landabex.houlai.activity.user;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.account.AccountRequesterFactory;

import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginRegisterActivity_
    extends LoginRegisterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered in init_; notifyViewChanged on it is what triggers
     * onViewChanged once a content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread; undelayed
     * posts run in the order they were posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the global notifier makes registerOnViewChangedListener in init_ attach this
        // activity to its own notifier. init_ runs before super.onCreate, so mThenPrefs and
        // userController are already set when the parent's onCreate executes. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the override below fires onViewChanged, binding
        // views and calling initView.
        setContentView(R.layout.activity_user_login_register);
    }

    /**
     * Fills fields the parent declares and makes the window fullscreen; it is called only from
     * onCreate, ahead of super.onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        mThenPrefs = new UserPrefsFields(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        userController = AccountRequesterFactory.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying only after super has attached the hierarchy lets the lookups in onViewChanged
        // find the new views; the two overloads below follow the same order.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The three factories differ only in what starts the activity; a fragment-based builder sends
     * the result back to that fragment.
     */
    public static LoginRegisterActivity_.LoginRegisterIntent intent(Context context) {
        return new LoginRegisterActivity_.LoginRegisterIntent(context);
    }

    public static LoginRegisterActivity_.LoginRegisterIntent intent(Fragment fragment) {
        return new LoginRegisterActivity_.LoginRegisterIntent(fragment);
    }

    public static LoginRegisterActivity_.LoginRegisterIntent intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginRegisterActivity_.LoginRegisterIntent(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK level 5 is the back key mapped to onBackPressed here. Key repeats from a
        // held key have repeat count above 0 and are ignored. The event always reaches super,
        // whose return value is used.
        if (SdkVersionHelper.getSdkInt() < 5) {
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
        // Each button gets a listener only if its id exists in the layout. initView runs last, so
        // it can rely on the bindings made above.
        surfaceView = ((SurfaceView) hasViews.findViewById(R.id.surfaceView));
        View view_login = hasViews.findViewById(R.id.login_but);
        if (view_login!= null) {
            view_login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginRegisterActivity_.this.onLoginClicked(view);
                }

            });
        }
        View view_register = hasViews.findViewById(R.id.register_but);
        if (view_register!= null) {
            view_register.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginRegisterActivity_.this.onRegistClicked(view);
                }

            });
        }
        initView();
    }

    @Override
    public void showSoftInputWindow(final TextView edit) {
        // Always deferred 200 ms on the main thread, even when called there; the TextView is
        // captured and used when the Runnable fires.
        handler_.postDelayed(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.showSoftInputWindow(edit);
            }

        }, 200);
    }

    @Override
    public void logout() {
        // When called on the main thread, the parent method runs synchronously before returning.
        // From any other thread it is queued and the call returns at once. The same rule holds for
        // every method built this way below.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.logout();
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.logout();
            }

        });
    }

    @Override
    public void showLogoutConfirm(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogoutConfirm(message);
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.showLogoutConfirm(message);
            }

        });
    }

    @Override
    public void startProgressDialog() {
        // The start is queued 2000 ms later while stopProgressDialog queues immediately, so the
        // order between them follows the handler's due times, not the order of the calls.
        handler_.postDelayed(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.startProgressDialog();
            }

        }, 2000);
    }

    @Override
    public void stopProgressDialog() {
        // Always queued, never run inline, even when already on the main thread.
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.stopProgressDialog();
            }

        });
    }

    @Override
    public void showErrorInfo(final String errorMessage) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorInfo(errorMessage);
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.showErrorInfo(errorMessage);
            }

        });
    }

    @Override
    public void showToastMessage(final int id, final int toastTime) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(id, toastTime);
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.showToastMessage(id, toastTime);
            }

        });
    }

    @Override
    public void logoutDelay() {
        // Deferred 300 ms on the main thread regardless of the calling thread.
        handler_.postDelayed(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.logoutDelay();
            }

        }, 300);
    }

    @Override
    public void showToastMessage(final int id) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(id);
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.showToastMessage(id);
            }

        });
    }

    @Override
    public void showToastMessage(final String charSequence, final int toastTime) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(charSequence, toastTime);
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.showToastMessage(charSequence, toastTime);
            }

        });
    }

    @Override
    public void showLogout(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogout(message);
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.showLogout(message);
            }

        });
    }

    @Override
    public void showToastMessage(final String charSequence) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(charSequence);
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.showToastMessage(charSequence);
            }

        });
    }

    @Override
    public void onNetWorkError(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNetWorkError(message);
            return ;
        }
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.onNetWorkError(message);
            }

        });
    }

    @Override
    public void loginSucc() {
        // Always queued on the main thread, so the parent's loginSucc runs after the caller
        // returns.
        handler_.post(new Runnable() {

            public void run() {
                LoginRegisterActivity_.super.loginSucc();
            }

        });
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final String tag, final Object object) {
        // With no serial arguments, checkBgThread throws if called on the UI thread, so nothing is
        // queued in that case. The task has zero delay. The parent call then runs on the executor,
        // and any Throwable goes to the default uncaught-exception handler instead of ending
        // inside the executor task.
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginRegisterActivity_.super.doRequestService(url, params, requestType, tag, object);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final String tag) {
        // Same pattern as the five-argument overload, without the extra object.
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginRegisterActivity_.super.doRequestService(url, params, requestType, tag);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    @Override
    public void initData() {
        // Unlike doRequestService, no thread check is made here; the parent's initData always
        // moves to the executor from whatever thread calls it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginRegisterActivity_.super.initData();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    @Override
    public void onRequestComplete(final String content, final String tag) {
        // No thread switch happens: the check throws on the UI thread, and otherwise the parent
        // runs synchronously on the calling thread.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag);
    }

    @Override
    public void onRequestComplete(final String content, final String tag, final Object object) {
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag, object);
    }

    /**
     * Keeps at most one fragment so startForResult can send the result back to it rather than to
     * the hosting activity.
     */
    public static class LoginRegisterIntent
        extends ActivityIntentBuilder<LoginRegisterActivity_.LoginRegisterIntent>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LoginRegisterIntent(Context context) {
            super(context, LoginRegisterActivity_.class);
        }

        public LoginRegisterIntent(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must already be
            // attached when the builder is created.
            super(fragment.getActivity(), LoginRegisterActivity_.class);
            this.fragment = fragment;
        }

        public LoginRegisterIntent(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), LoginRegisterActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Support fragment first, then framework fragment, then the plain context start of the
            // base builder.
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
