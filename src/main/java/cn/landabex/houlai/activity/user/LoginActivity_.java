/*
 * Wraps the login screen: it binds the edit fields, buttons, checkbox and text watchers, and sends
 * each overridden call to the right thread. onCreate makes this instance's notifier current while
 * init_ registers the activity and creates the prefs and both requesters. It then sets the layout,
 * so onViewChanged binds everything and ends in initView. Display calls run at once on the UI
 * thread or are queued to it, and a few are always queued or delayed. Requests and device
 * registration go to the background executor, and request replies must arrive on a worker thread.
 */
package cn.landabex.houlai.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.account.AccountRequesterFactory;
import cn.landabex.houlai.init.InitRequesterFactory;

import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that wires views, clicks, text watchers and thread hops around LoginActivity; start the
 * screen through intent(...) so that this class is the one launched.
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier; each setContentView
     * override asks it to call them with this activity as the view source.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so posted runnables run on the UI thread in FIFO order; delayed
     * ones also wait out their delay.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ must land on this instance's notifier, so it is
        // swapped in first and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mThenPrefs and both requesters exist by the time the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the setContentView override then fires
        // onViewChanged, which binds the views.
        setContentView(R.layout.activity_login_main);
    }

    private void init_(Bundle savedInstanceState) {
        mThenPrefs = new UserPrefsFields(this);
        // Registers this activity on the notifier that onCreate made current; calling init_
        // outside that window would attach it to a different notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both requesters are built with this activity as the argument, once per onCreate.
        userController = AccountRequesterFactory.create(this);
        initController = InitRequesterFactory.create(this);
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
     * Returns a fresh LoginIntent aimed at this subclass; LoginRegisterActivity opens the screen
     * with intent(this).start().
     */
    public static LoginActivity_.LoginIntent intent(Context context) {
        return new LoginActivity_.LoginIntent(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout stay null and get no listener; initView runs last.
        agreementCheck = ((CheckBox) hasViews.findViewById(R.id.checkbox));
        // Every field is reassigned on each notification, so after a content change it points at
        // the new layout's view or at null. A cast throws ClassCastException if an id belongs to a
        // view of another type.
        mSubmit = ((Button) hasViews.findViewById(R.id.login_but));
        phoneEt = ((EditText) hasViews.findViewById(R.id.userNameEdit));
        // Kept as a plain View and used only for its click listener.
        mNickNameDeleteBtn = hasViews.findViewById(R.id.nickNameDeleteIcon);
        passwordEt = ((EditText) hasViews.findViewById(R.id.validateEdit));
        mValidateButton = ((TextView) hasViews.findViewById(R.id.validateCode));
        mValidateDeleteBtn = hasViews.findViewById(R.id.validateDeleteIcon);
        if (mValidateButton!= null) {
            mValidateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onValidateClicked(view);
                }

            });
        }
        if (mSubmit!= null) {
            mSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onLoginClicked(view);
                }

            });
        }
        if (mNickNameDeleteBtn!= null) {
            mNickNameDeleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.nickNameDeleteButton(view);
                }

            });
        }
        // Looked up only to attach the click and not stored; a layout without userProtocolButton
        // leaves userProtocolButton(View) unreachable.
        View view_protocol = hasViews.findViewById(R.id.userProtocolButton);
        if (view_protocol!= null) {
            view_protocol.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.userProtocolButton(view);
                }

            });
        }
        if (mValidateDeleteBtn!= null) {
            mValidateDeleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.validateDeleteButton(view);
                }

            });
        }
        // The back view is not stored either, and it reaches onBackButtonClicked only through this
        // listener.
        View view_back = hasViews.findViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onBackButtonClicked(view);
                }

            });
        }
        // Skipped when the layout has no userNameEdit; the password watcher below is attached
        // independently of it.
        if (phoneEt!= null) {
            // The edit is captured in a final local, so the handler receives this exact view as
            // its second argument.
            final TextView textView = phoneEt;
            textView.addTextChangedListener(new TextWatcher() {

                // Left empty; only onTextChanged is forwarded.
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                // Worked example: typing a fourth digit after "138" fires onTextChanged(s, 3, 0,
                // 1), which reaches the handler as before 0, start 3, count 1.
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // TextWatcher's (start, before, count) become the handler's (before, start, count).
                    LoginActivity_.this.onTextChangesOnNameTextView(charSequence, textView, before, start, count);
                }

            });
        }
        if (passwordEt!= null) {
            final TextView textView = passwordEt;
            textView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // The password watcher reorders the arguments the same way and passes
                    // passwordEt as the view.
                    LoginActivity_.this.onTextChangesOnPasswordTextView(charSequence, textView, before, start, count);
                }

            });
        }
        if (agreementCheck!= null) {
            // The listener drops isChecked; onAgreementCheckChanged takes no arguments, so the new
            // state is not passed to it.
            agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LoginActivity_.this.onAgreementCheckChanged();
                }

            });
        }
        initView();
    }

    @Override
    public void showSoftInputWindow(final TextView edit) {
        // Always posted, even on the main thread, so the keyboard opens about 200 ms later.
        handler_.postDelayed(new Runnable() {

            public void run() {
                // The runnable keeps edit referenced until the 200 ms have passed.
                LoginActivity_.super.showSoftInputWindow(edit);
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
        handler_.post(new Runnable() {

            public void run() {
                LoginActivity_.super.logout();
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
                LoginActivity_.super.showLogoutConfirm(message);
            }

        });
    }

    @Override
    public void startProgressDialog() {
        // The parent's startProgressDialog runs on the main thread 2000 ms after this call.
        handler_.postDelayed(new Runnable() {

            public void run() {
                LoginActivity_.super.startProgressDialog();
            }

        }, 2000);
    }

    @Override
    public void stopProgressDialog() {
        // Always queued, even when already on the main thread.
        handler_.post(new Runnable() {

            public void run() {
                LoginActivity_.super.stopProgressDialog();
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
                LoginActivity_.super.showErrorInfo(errorMessage);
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
                LoginActivity_.super.showToastMessage(id, toastTime);
            }

        });
    }

    @Override
    public void logoutDelay() {
        // Runs on the main thread 300 ms after the call.
        handler_.postDelayed(new Runnable() {

            public void run() {
                LoginActivity_.super.logoutDelay();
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
                LoginActivity_.super.showToastMessage(id);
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
                LoginActivity_.super.showToastMessage(charSequence, toastTime);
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
                LoginActivity_.super.showLogout(message);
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
                LoginActivity_.super.showToastMessage(charSequence);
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
                LoginActivity_.super.onNetWorkError(message);
            }

        });
    }

    /**
     * Always queued, even on the UI thread; code is captured when the call is made.
     */
    @Override
    public void showCode(final String code) {
        handler_.post(new Runnable() {

            public void run() {
                LoginActivity_.super.showCode(code);
            }

        });
    }

    /**
     * Always queued, like stopCount, so a startCount followed by a stopCount from any thread runs
     * in that order on the UI thread.
     */
    @Override
    public void startCount() {
        handler_.post(new Runnable() {

            public void run() {
                LoginActivity_.super.startCount();
            }

        });
    }

    @Override
    public void stopCount() {
        handler_.post(new Runnable() {

            public void run() {
                LoginActivity_.super.stopCount();
            }

        });
    }

    @Override
    public void loginSucc() {
        // Always queued, so the parent's loginSucc runs on the main thread after the reply's
        // handling finishes.
        handler_.post(new Runnable() {

            public void run() {
                LoginActivity_.super.loginSucc();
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
                    LoginActivity_.super.doRequestService(url, params, requestType, tag, object);
                } catch (Throwable exception) {
                    // Any failure goes to the process's default uncaught handler instead of dying
                    // silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    /**
     * Same thread check and hand-off as the five-argument overload, without the extra object.
     */
    @Override
    public void doRequestService(final String url, final RequestParams params, final int requestType, final String tag) {
        BackgroundExecutor.checkBgThread();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.doRequestService(url, params, requestType, tag);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    /**
     * Unlike doRequestService, this has no checkBgThread, so any thread may call it and each call
     * schedules its own task.
     */
    @Override
    public void registerDevice() {
        // Starts 2000 ms after the call, on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.registerDevice();
                } catch (Throwable exception) {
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

    /**
     * Same worker-thread requirement as the two-argument overload, for replies that carry an
     * object.
     */
    @Override
    public void onRequestComplete(final String content, final String tag, final Object object) {
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag, object);
    }

    /**
     * Launch builder whose target is LoginActivity_, so the launched screen gets all the bindings
     * above.
     */
    public static class LoginIntent
        extends ActivityIntentBuilder<LoginActivity_.LoginIntent>
    {

        public LoginIntent(Context context) {
            super(context, LoginActivity_.class);
        }
    }

}
