/*
 * Wraps the feedback screen so that its views are looked up and its clicks attached once the
 * layout is set, network requests run on a worker thread, and display callbacks reach the UI
 * thread. onCreate makes this instance's notifier current while init_ registers the activity. It
 * then lets the parent create itself and sets the layout. The setContentView override fires
 * onViewChanged, which binds the edit field and both buttons and finally calls init. Every method
 * that must touch the UI shares the one main-looper handler.
 */
package cn.landabex.houlai.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.titlebar.TitleBarViewBinder;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations subclass of FeedbackActivity: binds the views and click handlers, sends requests from the
 * background executor and brings the reply's UI work back to the UI thread.
 */
public final class FeedbackActivity_
    extends FeedbackActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; notifyViewChanged calls
     * each of them with this activity as the view source.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread, in posting
     * order unless it was delayed.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public void onCreate(Bundle savedInstanceState) {
        // Made current before init_, so the registration there lands on this instance's notifier
        // and not on whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mThenPrefs and titleBar already exist when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView; the notification that follows goes through the field
        // directly, not through the static current notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_feedback);
    }

    private void init_(Bundle savedInstanceState) {
        mThenPrefs = new UserPrefsFields(this);
        titleBar = TitleBarViewBinder.create(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Only this int overload is overridden here, so content set through the View overloads does
     * not reach onViewChanged.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is in place, so the lookups in onViewChanged can find its
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each call returns a new builder aimed at this subclass; nothing is launched until the caller
     * starts it.
     */
    public static FeedbackActivity_.IntentBuilder intent(Context context) {
        return new FeedbackActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null when the layout has no feedbackEdit; the lookup is repeated on every
        // notification.
        mFeedbackEdit = ((EditText) hasViews.findViewById(R.id.feedbackEdit));
        {
            // The send button is looked up only to attach its click and is not kept in a field;
            // without it in the layout, onSendButtonClicked is never reached.
            View view = hasViews.findViewById(R.id.sendButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedbackActivity_.this.onSendButtonClicked(view);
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
                        // The back button finishes directly, with no transition override.
                        FeedbackActivity_.this.finish();
                    }

                }
                );
            }
        }
        // Called after both listeners are attached, on every notification.
        init();
    }

    @Override
    public void showToastMessage(final int id) {
        // This compares the current thread with the main looper's thread. On the UI thread the
        // parent runs at once; from any other thread the call is queued and the caller returns
        // before the toast appears. stopProgressDialog, showErrorInfo, onNetWorkError and
        // showLogout below follow the same rule.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(id);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FeedbackActivity_.super.showToastMessage(id);
                }

            }
            );
        }
    }

    @Override
    public void startProgressDialog() {
        // Always delayed by 2000 ms, even on the UI thread: a call at time t shows the dialog no
        // earlier than t plus 2000 ms.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                FeedbackActivity_.super.startProgressDialog();
            }

        }
        , 2000);
    }

    @Override
    public void stopProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopProgressDialog();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FeedbackActivity_.super.stopProgressDialog();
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
                    FeedbackActivity_.super.showErrorInfo(error);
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
                    FeedbackActivity_.super.onNetWorkError(error);
                }

            }
            );
        }
    }

    @Override
    public void showLogout(final String reason) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogout(reason);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    FeedbackActivity_.super.showLogout(reason);
                }

            }
            );
        }
    }

    @Override
    public void sendComplete() {
        // Always queued, even on the UI thread, so the parent's sendComplete runs after the
        // current UI-thread work finishes.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FeedbackActivity_.super.sendComplete();
            }

        }
        );
    }

    @Override
    public void doRequestService(final String url, final com.loopj.android.http.RequestParams reqParams, final int reqType, final String requestTag) {
        // There is no thread check, so any thread may call this, the UI thread included, and it
        // returns at once. The 0 is the delay, so the task starts when the executor picks it up.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FeedbackActivity_.super.doRequestService(url, reqParams, reqType, requestTag);
                } catch (Throwable e) {
                    // Any Throwable from the parent's request, Errors included, goes to the
                    // process's default uncaught handler together with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e) ;
                }
            }

        }
        );
    }

    /**
     * Launch builder whose target class is FeedbackActivity_, so the started activity is this
     * subclass.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        public IntentBuilder(Context context) {
            super(context, FeedbackActivity_.class);
        }
    }

}
