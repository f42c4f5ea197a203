/*
 * Runs MessageListActivity with its dependencies and threading in place. init_ supplies prefs, the
 * title bar and the two request beans before super.onCreate. setContentView then triggers view
 * binding, the back button's listener and initViews. Requests are executed on the
 * BackgroundExecutor, and onRequestComplete refuses the main thread. The completion methods are
 * posted to the main looper, while the toast and error methods run directly when already on the
 * main thread and are posted otherwise.
 */
package cn.landabex.houlai.activity.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.common.widget.swipemenu.SwipeMenuListView;
import cn.landabex.houlai.entity.json.msg.MyMessageInfo;
import cn.landabex.houlai.feed.FeedRequesterFactory;
import cn.landabex.houlai.friend.FriendManagerBackground;
import cn.landabex.houlai.titlebar.TitleBarViewBinder;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MessageListActivity that binds its views, title bar and beans, sends requests from
 * the background executor and brings the replies' UI work back to the main looper.
 */
public final class MessageListActivity_
    extends MessageListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler through which every UI-bound call from other threads is run.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s listener registration go to this activity's notifier; the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the overridden setContentView then binds the views, so
        // initViews runs at the end of onCreate.
        setContentView(R.layout.activity_message_list_main);
    }

    private void init_(Bundle savedInstanceState) {
        mThenPrefs = new UserPrefsFields(this);
        // The title bar is made before the views are bound, because initViews sets its title.
        titleBar = TitleBarViewBinder.create(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // FeedRequester comes from a factory and FriendManager from its background subclass; both
        // get this activity.
        feedRequester = FeedRequesterFactory.create(this);
        friendManager = FriendManagerBackground.newInstance(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload re-binds the views and so calls initViews again, which also
        // restarts loading at offset 0.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MessageListActivity_.IntentBuilder intent(Context context) {
        return new MessageListActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back null; only the back button is checked for that.
        mListView = ((SwipeMenuListView) hasViews.findViewById(R.id.messageListView));
        mEmptyView = ((TextView) hasViews.findViewById(R.id.emptyView));
        {
            View view = hasViews.findViewById(R.id.backButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Back runs onBackButtonClicked, which finishes with the slide-out
                        // transition.
                        MessageListActivity_.this.onBackButtonClicked(view);
                    }

                }
                );
            }
        }
        initViews();
    }

    @Override
    public void showToastMessage(final String message) {
        // Runs at once on the main thread; from any other thread it is queued on the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(message);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    MessageListActivity_.super.showToastMessage(message);
                }

            }
            );
        }
    }

    @Override
    public void startProgressDialog() {
        // The dialog is shown 2000 ms after the call, on the main thread.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                MessageListActivity_.super.startProgressDialog();
            }

        }
        , 2000);
    }

    @Override
    public void stopProgressDialog() {
        // Hiding is posted at once, with no delay.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessageListActivity_.super.stopProgressDialog();
            }

        }
        );
    }

    @Override
    public void showErrorInfo(final String error) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorInfo(error);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    MessageListActivity_.super.showErrorInfo(error);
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
                    MessageListActivity_.super.onNetWorkError(error);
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
                    MessageListActivity_.super.showLogout(reason);
                }

            }
            );
        }
    }

    @Override
    public void loadComplete(final List<MyMessageInfo> messages) {
        // Posted even when called on the main thread, so the list change runs in a later message
        // after the current one returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessageListActivity_.super.loadComplete(messages);
            }

        }
        );
    }

    @Override
    public void readComplete(final long id) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessageListActivity_.super.readComplete(id);
            }

        }
        );
    }

    @Override
    public void deleteComplete(final long id) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessageListActivity_.super.deleteComplete(id);
            }

        }
        );
    }

    @Override
    public void confirmComplete(final MyMessageInfo request) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessageListActivity_.super.confirmComplete(request);
            }

        }
        );
    }

    @Override
    public void onRequestComplete(String content, String tag, Object obj) {
        // BackgroundExecutor.checkBgThread fails when this runs on the main thread, as the
        // @SupposeBackground handling in the superclass expects.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag, obj);
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int method, final String tag) {
        // The request runs on BackgroundExecutor with no delay, and the call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MessageListActivity_.super.doRequestService(url, params, method, tag);
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int method, final String tag, final Object obj) {
        // Same as the overload above, with obj carried through so the reply can identify the
        // notice.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MessageListActivity_.super.doRequestService(url, params, method, tag, obj);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Intent builder targeting the generated subclass, which is the class that must be started for
     * the wiring to happen.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        public IntentBuilder(Context context) {
            super(context, MessageListActivity_.class);
        }
    }

}
