/*
 * Wraps the agreement screen. onCreate makes this instance's notifier current while init_ creates
 * the prefs and title bar and registers the activity. It then lets the parent create itself and
 * sets the layout, so onViewChanged attaches the back click and calls initView. The display, toast
 * and logout overrides reach the UI thread through one main-looper handler: some run at once when
 * already there, others are always queued or delayed. Request calls and replies must come from a
 * worker thread, and the background executor then runs the requests.
 */
package cn.landabex.houlai.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.titlebar.TitleBarViewBinder;

import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the title bar, wires the back click and the thread hops around
 * UserAgreementActivity; start the screen through intent(...) so that this class is the one
 * launched.
 */
public final class UserAgreementActivity_
    extends UserAgreementActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is current; the setContentView overrides call
     * notifyViewChanged to run them with this activity as the view source.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper: runnables posted here run on the UI thread in posting order, apart
     * from the delayed ones.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ must land on this instance's notifier, so it is
        // swapped in first and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mThenPrefs and titleBar are set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before the layout is set; the notification goes through the field, so this
        // instance's listeners still fire.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the setContentView override then fires
        // onViewChanged, which binds the views.
        setContentView(R.layout.activity_user_agreement);
    }

    private void init_(Bundle savedInstanceState) {
        // A new UserPrefsFields for this activity on every onCreate.
        mThenPrefs = new UserPrefsFields(this);
        // The title bar registers first, so its views are bound before initView runs and the
        // back click set below replaces the bar's own.
        titleBar = TitleBarViewBinder.create(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so views and click listeners are bound again
        // whenever the content is replaced.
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
     * Each call returns a new builder aimed at this subclass; nothing starts until the caller
     * starts it.
     */
    public static UserAgreementActivity_.UserAgreementIntent intent(Context context) {
        return new UserAgreementActivity_.UserAgreementIntent(context);
    }

    /**
     * Runs on every content change, so the back listener is attached to the current layout's
     * button each time.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_back = hasViews.findViewById(R.id.backButton);
        // Without backButton in the layout no click is attached, yet initView still runs.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserAgreementActivity_.this.onBackButtonClicked(view);
                }

            });
        }
        // Called last, so the title is set again after every content change.
        initView();
    }

    @Override
    public void showSoftInputWindow(final TextView edit) {
        // Always posted, even on the main thread, so the keyboard opens about 200 ms later.
        handler_.postDelayed(new Runnable() {

            public void run() {
                // The runnable keeps edit referenced until the 200 ms have passed.
                UserAgreementActivity_.super.showSoftInputWindow(edit);
            }

        }, 200);
    }

    @Override
    public void logout() {
        // Runs at once on the main thread and is otherwise queued to it; the show, toast and error
        // methods below follow the same rule.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.logout();
            // Returns so the parent is not also queued and run a second time.
            return ;
        }
        // From another thread the caller returns before logout runs; the parent's logout then runs
        // on the UI thread in posting order.
        handler_.post(new Runnable() {

            public void run() {
                UserAgreementActivity_.super.logout();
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
                UserAgreementActivity_.super.showLogoutConfirm(message);
            }

        });
    }

    @Override
    public void startProgressDialog() {
        // The parent's startProgressDialog runs on the main thread 2000 ms after this call.
        handler_.postDelayed(new Runnable() {

            // A call at time t runs the parent at t plus 2000 ms or later, whatever the calling
            // thread.
            public void run() {
                UserAgreementActivity_.super.startProgressDialog();
            }

        }, 2000);
    }

    @Override
    public void stopProgressDialog() {
        // Always queued, even when already on the main thread.
        handler_.post(new Runnable() {

            public void run() {
                UserAgreementActivity_.super.stopProgressDialog();
            }

        });
    }

    @Override
    public void showErrorInfo(final String errorMessage) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorInfo(errorMessage);
            return ;
        }
        // errorMessage is captured at call time, so the queued call shows the value that was
        // passed in.
        handler_.post(new Runnable() {

            public void run() {
                UserAgreementActivity_.super.showErrorInfo(errorMessage);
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
                UserAgreementActivity_.super.showToastMessage(id, toastTime);
            }

        });
    }

    @Override
    public void logoutDelay() {
        // Runs on the main thread 300 ms after the call.
        handler_.postDelayed(new Runnable() {

            public void run() {
                UserAgreementActivity_.super.logoutDelay();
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
                UserAgreementActivity_.super.showToastMessage(id);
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
                UserAgreementActivity_.super.showToastMessage(charSequence, toastTime);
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
                UserAgreementActivity_.super.showLogout(message);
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
                UserAgreementActivity_.super.showToastMessage(charSequence);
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
                UserAgreementActivity_.super.onNetWorkError(message);
            }

        });
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final String tag, final Object object) {
        // Throws unless called from a background thread, then still hands the request to the
        // executor, so the caller never waits for it.
        BackgroundExecutor.checkBgThread();
        // Zero delay, so the work starts as soon as the executor picks it up.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    UserAgreementActivity_.super.doRequestService(url, params, requestType, tag, object);
                } catch (Throwable exception) {
                    // Any failure goes to the process's default uncaught handler instead of dying
                    // silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    /**
     * Same check and hand-off as the five-argument overload, without the extra object.
     */
    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final String tag) {
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    UserAgreementActivity_.super.doRequestService(url, params, requestType, tag);
                } catch (Throwable exception) {
                    // Failures are forwarded to the default uncaught handler here as well.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    @Override
    public void onRequestComplete(final String content, final String tag) {
        // Runs synchronously on the calling thread, which must be a background thread or this
        // throws.
        BackgroundExecutor.checkBgThread();
        // Any display override above that the parent calls from here is queued to the UI thread
        // instead of running inline.
        super.onRequestComplete(content, tag);
    }

    @Override
    public void onRequestComplete(final String content, final String tag, final Object object) {
        // Same worker-thread requirement for replies that carry an object.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag, object);
    }

    /**
     * Launch builder whose target class is UserAgreementActivity_, so the started screen gets the
     * bindings above.
     */
    public static class UserAgreementIntent
        extends ActivityIntentBuilder<UserAgreementActivity_.UserAgreementIntent>
    {

        public UserAgreementIntent(Context context) {
            super(context, UserAgreementActivity_.class);
        }
    }

}
