/*
 * Adds setup, view binding and thread handling to SplashActivity. onCreate makes its own
 * OnViewChangedNotifier current while init_ builds the prefs, animation and requester fields and
 * registers this activity as a listener. Each setContentView override then fires onViewChanged,
 * which binds the tip TextView and calls initViews. UI-facing overrides send the superclass call
 * to the main thread through handler_, either directly when already on it or after a fixed delay,
 * while request and registration overrides run the superclass code through BackgroundExecutor. The
 * nested builder creates intents that start this activity from a Context or from either Fragment
 * type.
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
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.account.AccountRequesterFactory;
import cn.landabex.houlai.init.InitRequesterFactory;

import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_ extends SplashActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during init_; notifyViewChanged on it calls onViewChanged on
     * each of them once a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread whichever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the fields set in init_ already exist while the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier was already restored, but the setContentView override notifies
        // onViewChangedNotifier_ directly, so onViewChanged still runs for this layout.
        setContentView(R.layout.activity_user_splash);
    }

    private void init_(Bundle savedInstanceState) {
        mThenPrefs = new UserPrefsFields(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        entrance = AnimationUtils.loadAnimation(this, R.anim.entrance);
        userController = AccountRequesterFactory.create(this);
        initController = InitRequesterFactory.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the layout is inflated, so their findViewById lookups
        // can see its views.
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
     * Entry point for building an intent to this activity from a plain Context; the builder's
     * start then uses that context.
     */
    public static SplashIntentBuilder intent(
            Context context) {
        return new SplashIntentBuilder(
                context);
    }

    /**
     * The fragment is kept by the builder so startForResult can deliver the result to it.
     */
    public static SplashIntentBuilder intent(Fragment fragment) {
        return new SplashIntentBuilder(
                fragment);
    }

    public static SplashIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new SplashIntentBuilder(
                supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK is the back key; on SDK levels below 5 onBackPressed is not called by the
        // platform, so it is called here for the first press only, not for repeats.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout has no view with this id, and the cast then
        // leaves tip null; initViews runs only after tip is assigned.
        tip = (TextView) hasViews.findViewById(R.id.tip);
        initViews();
    }

    @Override
    public void showToastMessage(final int hintRes) {
        // Comparing against the main looper's thread decides whether the toast can be shown at
        // once or must be posted to handler_.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(hintRes);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SplashActivity_.super.showToastMessage(hintRes);
                }
            });
        }
    }

    @Override
    public void showToastMessage(final String hint) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(hint);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SplashActivity_.super.showToastMessage(hint);
                }
            });
        }
    }

    @Override
    public void showToastMessage(final int hintRes, final int toastLength) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(hintRes, toastLength);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SplashActivity_.super.showToastMessage(hintRes, toastLength);
                }
            });
        }
    }

    @Override
    public void startProgressDialog() {
        // Posted with a 2000 ms delay even from the main thread, so the dialog appears no sooner
        // than two seconds after this call.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.startProgressDialog();
            }
        }, 2000);
    }

    @Override
    public void showToastMessage(final String hint, final int toastLength) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastMessage(hint, toastLength);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SplashActivity_.super.showToastMessage(hint, toastLength);
                }
            });
        }
    }

    @Override
    public void stopProgressDialog() {
        // Posted with no delay, so it runs before a startProgressDialog call made less than 2000
        // ms earlier has shown its dialog.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.stopProgressDialog();
            }
        });
    }

    @Override
    public void showSoftInputWindow(final TextView editText) {
        // The superclass call runs 200 ms later on the main thread.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showSoftInputWindow(editText);
            }
        }, 200);
    }

    @Override
    public void logoutDelay() {
        // Logs out 300 ms after the call, on the main thread.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.logoutDelay();
            }
        }, 300);
    }

    @Override
    public void logout() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.logout();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SplashActivity_.super.logout();
                }
            });
        }
    }

    @Override
    public void onNetWorkError(final String hint) {
        // On the main thread the inner check also holds, so the superclass runs at once. From
        // another thread the call is posted, and inside that Runnable the check holds because
        // handler_ runs on the main looper, so the superclass is called there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.onNetWorkError(hint);
            } else {
                handler_.post(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity_.super.onNetWorkError(hint);
                    }
                });
            }
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        SplashActivity_.super.onNetWorkError(hint);
                    } else {
                        handler_.post(new Runnable() {
                            @Override
                            public void run() {
                                SplashActivity_.super.onNetWorkError(hint);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void showLogoutConfirm(final String hint) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogoutConfirm(hint);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SplashActivity_.super.showLogoutConfirm(hint);
                }
            });
        }
    }

    @Override
    public void showLogout(final String hint) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLogout(hint);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SplashActivity_.super.showLogout(hint);
                }
            });
        }
    }

    @Override
    public void showErrorInfo(final String errorInfo) {
        // Posted even when called on the main thread, so the error is shown only after the current
        // message has been handled; inside the Runnable the main-thread check holds.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    SplashActivity_.super.showErrorInfo(errorInfo);
                } else {
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            SplashActivity_.super.showErrorInfo(errorInfo);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void goToLogin() {
        // Always posted, so navigation waits until the current main-thread work is done.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.goToLogin();
            }
        });
    }

    @Override
    public void initView() {
        // Runs the superclass initView 1500 ms later on the main thread.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.initView();
            }
        }, 1500);
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final java.lang.String tag, final java.lang.Object requestObj) {
        // The Task's second argument is a delay in milliseconds, 0 here, so the request starts as
        // soon as the executor runs it; this method returns without waiting for the request.
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.doRequestService(url, params, requestType, tag, requestObj);
                } catch (Throwable e) {
                    // Any Throwable from the request is handed to the default uncaught exception
                    // handler instead of being lost in the background task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final java.lang.String tag) {
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.doRequestService(url, params, requestType, tag);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void registerDevice() {
        // Unlike the request methods, there is no thread check here, and the 2000 ms delay means
        // registration starts two seconds after this call on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.registerDevice();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onRequestComplete(final java.lang.String content, final java.lang.String tag) {
        // There is no thread switch here: after the check, the superclass handles the response on
        // the calling thread.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag);
    }

    @Override
    public void onRequestComplete(final java.lang.String content, final java.lang.String tag, final java.lang.Object extra) {
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag, extra);
    }

    /**
     * Builds the intent for SplashActivity_ and, through startForResult, starts it from the object
     * it was built from.
     */
    public static class SplashIntentBuilder
            extends ActivityIntentBuilder<SplashIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public SplashIntentBuilder(Context context) {
            super(context, SplashActivity_.class);
        }

        public SplashIntentBuilder(Fragment fragment) {
            // The fragment's activity serves as the intent's context; a fragment not attached to
            // an activity would give a null context.
            super(fragment.getActivity(), SplashActivity_.class);
            this.fragment = fragment;
        }

        public SplashIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment is tried first, then a framework fragment, and only when neither
            // is set is the start left to the context; starting through a fragment sends the
            // result to that fragment's onActivityResult.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }

}
