/*
 * Extends RegisterActivity to wire its layout, its dependencies and its threading. onCreate first
 * installs this instance's notifier and fills mThenPrefs and userController. It then runs the
 * parent's onCreate, restores the previous notifier and sets the layout, and the setContentView
 * override fires onViewChanged and so initViews. UI methods are forwarded to the main looper: most
 * run inline when already on the main thread and are posted otherwise, while a few are always
 * posted, some with a delay. Saving and network requests go to BackgroundExecutor, and the static
 * intent methods return a builder that starts this class from a context or a fragment.
 */
package cn.landabex.houlai.activity.user;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.account.AccountRequesterFactory;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;

import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_
  extends RegisterActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Per-instance notifier. It collects listeners only while onCreate has it swapped in as the
   * current notifier, and each setContentView overload fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so every Runnable posted here runs on the UI thread, whichever
   * thread posted it.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the notifier that was current, so it can be put back once this
    // activity's setup is done.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    // Runs before super.onCreate, so the parent's onCreate already sees mThenPrefs and
    // userController set, and so the listener registration lands in this instance's notifier.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restoring the earlier notifier sends later registrations by other components to their own
    // notifier instead of this activity's.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after the parent's onCreate has returned. The override below then
    // triggers onViewChanged, so initViews runs once the views exist.
    setContentView(R.layout.activity_register_main);
  }

  private void init_(Bundle savedInstanceState)
  {
    this.mThenPrefs = new UserPrefsFields(this);
    this.userController = AccountRequesterFactory.create(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Each overload notifies only after the view is in place. Every setContentView call therefore
    // runs initViews again against the new views.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
  {
    super.setContentView(view, layoutParams);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Typical use is intent(context).start(), or startForResult(code) when a result is needed back.
   */
  public static RegisterActivityIntentBuilder intent(Context context)
  {
    return new RegisterActivityIntentBuilder(context);
  }

  /**
   * The fragment overloads route startForResult through that fragment, so the fragment's own
   * onActivityResult receives the result.
   */
  public static RegisterActivityIntentBuilder intent(Fragment fragment)
  {
    return new RegisterActivityIntentBuilder(fragment);
  }

  public static RegisterActivityIntentBuilder intent(android.support.v4.app.Fragment fragment)
  {
    return new RegisterActivityIntentBuilder(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Reached through the notifier after each setContentView overload.
    initViews();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Older platforms do not dispatch onBackPressed() on their own
    if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
      onBackPressed();
    // The key event still goes to the parent after any manual onBackPressed call.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void showToastMessage(int messageResId, int duration)
  {
    // On the main thread the parent's method runs at once and finishes before this returns. From
    // any other thread it is queued on handler_ and this returns before the toast shows. The other
    // methods with the same check follow this rule.
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.showToastMessage(messageResId, duration);
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        // RegisterActivity_.super reaches the parent's implementation from inside the anonymous
        // Runnable. A plain showToastMessage call would re-enter this override instead.
        RegisterActivity_.super.showToastMessage(messageResId, duration);
      }
    });
  }

  @Override
  public void showToastMessage(int messageResId)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.showToastMessage(messageResId);
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.showToastMessage(messageResId);
      }
    });
  }

  @Override
  public void saveUserInfoToDB()
  {
    // Always handed to BackgroundExecutor with zero delay, so the parent's save runs off the UI
    // thread and this method returns at once, even when called from the main thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          RegisterActivity_.super.saveUserInfoToDB();
        }
        catch (Throwable e)
        {
          // A failure is passed to the default uncaught-exception handler, so it is treated like
          // an uncaught crash on the worker thread rather than lost inside the task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void showLogoutConfirm(String message)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.showLogoutConfirm(message);
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.showLogoutConfirm(message);
      }
    });
  }

  @Override
  public void showToastMessage(String message, int duration)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.showToastMessage(message, duration);
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.showToastMessage(message, duration);
      }
    });
  }

  @Override
  public void onNetWorkError(String message)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.onNetWorkError(message);
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.onNetWorkError(message);
      }
    });
  }

  @Override
  public void startProgressDialog()
  {
    // Always posted, even on the main thread, and delayed by 2000 ms. A request that finishes
    // sooner has left isLoading true by then, so no dialog is shown.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.startProgressDialog();
      }
    }
    , 2000L);
  }

  @Override
  public void logout()
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.logout();
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.logout();
      }
    });
  }

  @Override
  public void doRequestService(String url, RequestParams params, int requestType, String tag, Object extra)
  {
    // checkBgThread requires the caller to already be on a BackgroundExecutor thread. The real
    // request then runs as a further task, so the caller never waits for it.
    BackgroundExecutor.checkBgThread();
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          RegisterActivity_.super.doRequestService(url, params, requestType, tag, extra);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doRequestService(String url, RequestParams params, int requestType, String tag)
  {
    // Same threading rule as the five-argument form, without the extra object.
    BackgroundExecutor.checkBgThread();
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          RegisterActivity_.super.doRequestService(url, params, requestType, tag);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void stopProgressDialog()
  {
    // Posted even from the main thread, so it runs after the message now being handled, in posting
    // order with the other handler_ work.
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.stopProgressDialog();
      }
    });
  }

  @Override
  public void showSoftInputWindow(TextView textView)
  {
    // Waits 200 ms before the parent shows the input window for textView, and always runs on the
    // main thread, whatever the caller's thread.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.showSoftInputWindow(textView);
      }
    }
    , 200L);
  }

  @Override
  public void loginSucc()
  {
    // Always posted, never run inline, so the parent's loginSucc runs only after the current
    // main-thread message completes.
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.loginSucc();
      }
    });
  }

  @Override
  public void showErrorInfo(String message)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.showErrorInfo(message);
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.showErrorInfo(message);
      }
    });
  }

  @Override
  public void onRequestComplete(String result, String tag)
  {
    // Requires a BackgroundExecutor thread, then runs the parent's handler inline on that same
    // thread. Unlike the UI methods, nothing is posted.
    BackgroundExecutor.checkBgThread();
    super.onRequestComplete(result, tag);
  }

  @Override
  public void showToastMessage(String message)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.showToastMessage(message);
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.showToastMessage(message);
      }
    });
  }

  @Override
  public void showLogout(String message)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      super.showLogout(message);
      return;
    }
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.showLogout(message);
      }
    });
  }

  @Override
  public void logoutDelay()
  {
    // Posted with a 300 ms delay; the caller returns at once, on any thread.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        RegisterActivity_.super.logoutDelay();
      }
    }
    , 300L);
  }

  @Override
  public void onRequestComplete(String result, String tag, Object extra)
  {
    BackgroundExecutor.checkBgThread();
    BackgroundExecutor.checkBgThread();
    // Same background-thread rule as the two-argument onRequestComplete.
    super.onRequestComplete(result, tag, extra);
  }

  /**
   * Builds intents that target RegisterActivity_. At most one of the two fragment fields is set,
   * depending on which constructor was used.
   */
  public static class RegisterActivityIntentBuilder extends ActivityIntentBuilder<RegisterActivityIntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public RegisterActivityIntentBuilder(Context context)
    {
      super(context, RegisterActivity_.class);
    }

    public RegisterActivityIntentBuilder(Fragment fragment)
    {
      // getActivity() supplies the context, so the fragment must be attached when the builder is
      // created.
      super(fragment.getActivity(), RegisterActivity_.class);
      this.fragment = fragment;
    }

    public RegisterActivityIntentBuilder(android.support.v4.app.Fragment supportFragment)
    {
      super(supportFragment.getActivity(), RegisterActivity_.class);
      this.supportFragment = supportFragment;
    }

    @Override
    public void startForResult(int requestCode)
    {
      // The support fragment is checked first, then the platform fragment; with neither, the
      // parent starts the intent from the context. For example, a builder made from a support
      // fragment and given startForResult(5) delivers the result to that fragment's
      // onActivityResult with request code 5.
      if (this.supportFragment != null)
      {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
        return;
      }
      if (this.fragment != null)
      {
        this.fragment.startActivityForResult(this.intent, requestCode);
        return;
      }
      super.startForResult(requestCode);
    }
  }
}
