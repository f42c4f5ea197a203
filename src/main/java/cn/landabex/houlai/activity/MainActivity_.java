/*
 * Subclass of MainActivity that binds its views, wires click handlers and moves selected calls
 * onto the right thread before delegating to the superclass. onCreate installs this instance's
 * OnViewChangedNotifier, runs init_ to set mThenPrefs and updateController, and registers this
 * object as the view listener. setContentView then fires onViewChanged, which looks up each view,
 * attaches listeners and calls init(). Overridden UI methods run on the main thread through
 * handler_, some after a fixed delay. Request and loading methods run on BackgroundExecutor tasks,
 * and thrown errors go to the default uncaught-exception handler.
 */
package cn.landabex.houlai.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.update.UpdateCheckBackground;
import cn.landabex.houlai.entity.json.app.UpdateRetInfo;

import com.easemob.chat.EMMessage;
import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that the setContentView overloads fire, so onViewChanged runs once the
     * layout is attached.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread whichever
     * thread posts it.
     */
    private android.os.Handler handler_;

    public MainActivity_()
    {
        handler_ = new Handler(Looper.getMainLooper());
    }

    public void onCreate(Bundle bundle)
    {
        // The static notifier is swapped for this instance's one so that
        // registerOnViewChangedListener in init_ lands here; the previous notifier is restored
        // right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mThenPrefs and updateController already exist when
        // MainActivity.onCreate executes.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which leads to onViewChanged binding the
        // views and calling init().
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle bundle)
    {
        mThenPrefs = new UserPrefsFields(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        updateController = UpdateCheckBackground.newInstance(this);
    }

    /**
     * Each setContentView overload notifies listeners after the superclass attaches the content,
     * so view lookups see the new hierarchy.
     */
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for a builder that targets MainActivity_; the Fragment overloads let
     * startForResult deliver the result to that fragment.
     */
    public static MainActivity_.IntentBuilder intent(Context context)
    {
        return new IntentBuilder(context);
    }

    public static MainActivity_.IntentBuilder intent(Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    public static MainActivity_.IntentBuilder intent(android.support.v4.app.Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Platforms before SDK 5 do not route the back key to onBackPressed() themselves
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        // The event still goes to the superclass, so the default key handling runs after the early
        // onBackPressed call.
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews)
    {
        // A view missing from the layout yields null here; the null checks below then skip its
        // click listener rather than failing.
        mCenterLine = hasViews.findViewById(R.id.centerLine);
        mTitleTv = (TextView)hasViews.findViewById(R.id.titleTv);
        mTopbarLayout = (RelativeLayout)hasViews.findViewById(R.id.topbarLayout);
        mTopNewMessage = (ImageView)hasViews.findViewById(R.id.topNewMessage);
        mUnreadTextView = (TextView)hasViews.findViewById(R.id.unreadTextView);
        mAddButton = (ImageButton)hasViews.findViewById(R.id.addButton);
        mFrameContainer = (RelativeLayout)hasViews.findViewById(R.id.frameContainer);
        mMessageButton = (ImageButton)hasViews.findViewById(R.id.messageButton);
        mLayoutMain = (LinearLayout)hasViews.findViewById(R.id.layoutMain);
        mPersonalButton = (ImageButton)hasViews.findViewById(R.id.personalButton);
        mEmotionButton = (Button)hasViews.findViewById(R.id.emotionButton);
        mFriendButton = (Button)hasViews.findViewById(R.id.friendButton);
        if (mPersonalButton != null)
        {
            mPersonalButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onPersonalButtonClicked(view);
                }
            });
        }
        if (mAddButton != null)
        {
            mAddButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onAddButtonClicked(view);
                }
            });
        }
        if (mEmotionButton != null)
        {
            mEmotionButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onEmotionButtonClicked(view);
                }
            });
        }
        if (mMessageButton != null)
        {
            mMessageButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onMessageButtonClicked(view);
                }
            });
        }
        if (mFriendButton != null)
        {
            mFriendButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFriendButtonClicked(view);
                }
            });
        }
        // Called only after every field is bound and every listener set, so init() can use all of
        // the views.
        init();
    }

    /**
     * The dialog appears 2000 ms after the call. A stopProgressDialog issued within that window is
     * posted without delay, so it runs before this start and sets isLoading, and no dialog shows.
     */
    public void startProgressDialog()
    {
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                MainActivity_.super.startProgressDialog();
            }
        }, 2000L);
    }

    /**
     * Posted without delay to the UI thread, so calling it from a background thread is allowed.
     */
    public void stopProgressDialog()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                MainActivity_.super.stopProgressDialog();
            }
        });
    }

    /**
     * Runs the superclass logout step on the UI thread 300 ms after the call.
     */
    public void logoutDelay()
    {
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                MainActivity_.super.logoutDelay();
            }
        }, 300L);
    }

    /**
     * Either branch ends with super.onNetWorkError running on the main thread: directly when
     * already there, otherwise through a post to handler_.
     */
    public void onNetWorkError(final String msg)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            if (Thread.currentThread() == Looper.getMainLooper().getThread())
            {
                super.onNetWorkError(msg);
            } else
            {
                handler_.post(new Runnable() {

                    public void run()
                    {
                        MainActivity_.super.onNetWorkError(msg);
                    }
                });
            }
            return;
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread())
                    {
                        MainActivity_.super.onNetWorkError(msg);
                    } else
                    {
                        handler_.post(new Runnable() {

                            public void run()
                            {
                                MainActivity_.super.onNetWorkError(msg);
                            }
                        });
                    }
                }
            });
            return;
        }
    }

    /**
     * Runs the superclass toast at once when called on the main thread; from any other thread it
     * is posted to handler_ and runs later. The other show and logout wrappers below follow this
     * same pattern.
     */
    public void showToastMessage(final int resId)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showToastMessage(resId);
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    MainActivity_.super.showToastMessage(resId);
                }
            });
            return;
        }
    }

    public void showLogoutConfirm(final String msg)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showLogoutConfirm(msg);
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    MainActivity_.super.showLogoutConfirm(msg);
                }
            });
            return;
        }
    }

    /**
     * Delays the superclass call by 200 ms on the UI thread; the TextView reference is captured
     * and used when the delay ends.
     */
    public void showSoftInputWindow(final TextView txt)
    {
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                MainActivity_.super.showSoftInputWindow(txt);
            }
        }, 200L);
    }

    public void showErrorInfo(final String msg)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showErrorInfo(msg);
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    MainActivity_.super.showErrorInfo(msg);
                }
            });
            return;
        }
    }

    public void showToastMessage(final String msg)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showToastMessage(msg);
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    MainActivity_.super.showToastMessage(msg);
                }
            });
            return;
        }
    }

    public void showToastMessage(final String msg, final int duration)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showToastMessage(msg, duration);
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    MainActivity_.super.showToastMessage(msg, duration);
                }
            });
            return;
        }
    }

    public void showToastMessage(final int strId, final int duration)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showToastMessage(strId, duration);
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    MainActivity_.super.showToastMessage(strId, duration);
                }
            });
            return;
        }
    }

    public void showLogout(final String msg)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showLogout(msg);
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    MainActivity_.super.showLogout(msg);
                }
            });
            return;
        }
    }

    public void logout()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.logout();
        } else
        {
            handler_.post(new Runnable() {

                public void run()
                {
                    MainActivity_.super.logout();
                }
            });
            return;
        }
    }

    /**
     * Always posted, even from the main thread, so the superclass update runs after the current
     * message finishes.
     */
    public void update(final UpdateRetInfo data)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                MainActivity_.super.update(data);
            }
        });
    }

    /**
     * The position is captured and passed to the superclass 300 ms later on the UI thread.
     */
    public void goCreateStepOne(final int position)
    {
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                MainActivity_.super.goCreateStepOne(position);
            }
        }, 300L);
    }

    /**
     * Posted rather than run inline, so a caller on any thread gets the refresh on the UI thread.
     */
    public void refreshUI()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                MainActivity_.super.refreshUI();
            }
        });
    }

    public void takeScreenShort(final boolean onLoading)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                MainActivity_.super.takeScreenShort(onLoading);
            }
        });
    }

    /**
     * BackgroundExecutor.checkBgThread throws when called on the main thread, so the caller must
     * already be off it; the request itself then runs as a separate background task.
     */
    public void doRequestService(final String url, final RequestParams params, final int method, final String tag, final Object extra)
    {
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute()
            {
                try
                {
                    MainActivity_.super.doRequestService(url, params, method, tag, extra);
                }
                catch (Throwable throwable)
                {
                    // A Throwable from the request is passed to the thread's default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void doRequestService(final String url, final RequestParams params, final int method, final String tag)
    {
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute()
            {
                try
                {
                    MainActivity_.super.doRequestService(url, params, method, tag);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void getStatusBarHeight()
    {
        // The second Task argument is a delay in milliseconds, so this superclass call starts
        // about 500 ms after it is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {
            public void execute()
            {
                try
                {
                    MainActivity_.super.getStatusBarHeight();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void initKeywords()
    {
        // Queued with no delay; the superclass keyword setup runs off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute()
            {
                try
                {
                    MainActivity_.super.initKeywords();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * The message object is captured and handed to the superclass on a background task, so the
     * caller returns before it is processed.
     */
    public void addNewMessage(final EMMessage msg)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute()
            {
                try
                {
                    MainActivity_.super.addNewMessage(msg);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void onRequestComplete(String content, String tag)
    {
        // Only checks the calling thread and then runs the superclass callback on that same
        // thread; nothing is re-dispatched.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag);
    }

    public void onRequestComplete(String content, String tag, Object extra)
    {
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag, extra);
    }


    /**
     * Builds an Intent for MainActivity_ and chooses whether the result goes to a support
     * fragment, a platform fragment or the plain context.
     */
    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        public void startForResult(int requestCode)
        {
            // The support fragment is checked first, then the platform fragment; with neither set
            // the base builder starts the activity from its context.
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null)
            {
                fragment.startActivityForResult(intent, requestCode);
            } else
            {
                super.startForResult(requestCode);
            }
        }

        /**
         * At most one of fragment and supportFragment is set, depending on which constructor built
         * the builder.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;


        public IntentBuilder(Context context)
        {
            super(context, MainActivity_.class);
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment)
        {
            // The fragment's host activity serves as the Context for the Intent, so the fragment
            // must already be attached.
            super(fragment.getActivity(), MainActivity_.class);
            supportFragment = fragment;
        }

        public IntentBuilder(Fragment fragment)
        {
            super(fragment.getActivity(), MainActivity_.class);
            this.fragment = fragment;
        }
    }

}
