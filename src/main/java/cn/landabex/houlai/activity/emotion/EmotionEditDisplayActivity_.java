/*
 * Stands in for the annotation-generated subclass of EmotionEditDisplayActivity: it injects the
 * emotionInfo extra, builds launch intents and moves annotated methods onto the right thread.
 * onCreate installs this instance's view-change notifier around init_. The later setContentView
 * then fires onViewChanged, which calls the superclass init once the views exist. UI methods
 * either run at once on the main thread or are posted, sometimes with a delay, to a main-looper
 * handler. Request methods run as BackgroundExecutor tasks.
 */
package cn.landabex.houlai.activity.emotion;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.entity.db.EmotionInfo;

import com.loopj.android.http.RequestParams;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hand-written in the form AndroidAnnotations generates for EmotionEditDisplayActivity.
 */
public final class EmotionEditDisplayActivity_
  extends EmotionEditDisplayActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Key under which the launch intent carries the emotion; IntentBuilder.emotionInfo writes it and
   * injectExtras_ reads the same literal string.
   */
  public static final String EMOTION_INFO_EXTRA = "emotionInfo";
  /**
   * Collects the listeners registered during init_ and tells them when a content view is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
   * them.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Installing this notifier before init_ makes registerOnViewChangedListener attach to it; the
    // previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout last fires onViewChanged, so init runs only after the extras are injected
    // and the views exist.
    setContentView(R.layout.activity_emotion_create_main);
  }
  
  private void init_(Bundle savedInstanceState)
  {
    // Runs before super.onCreate, so the prefs field and the extras are already set when any
    // superclass onCreate code runs.
    this.mThenPrefs = new UserPrefsFields(this);
    injectExtras_();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies, so a later layout change runs onViewChanged, and
    // with it init, again.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static IntentBuilder intent(Context context)
  {
    return new IntentBuilder(context);
  }
  
  /**
   * The fragment overloads let startForResult deliver the result to that fragment.
   */
  public static IntentBuilder intent(android.app.Fragment fragment)
  {
    return new IntentBuilder(fragment);
  }
  
  public static IntentBuilder intent(android.support.v4.app.Fragment supportFragment)
  {
    return new IntentBuilder(supportFragment);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Below API level 5 the platform does not route the back key to onBackPressed, so the first
    // press (repeat count 0) is forwarded by hand; the key still goes on to super.
    if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  private void injectExtras_()
  {
    Bundle extras_ = getIntent().getExtras();
    // With no extras, or with extras that lack the key, emotionInfo keeps its previous value.
    if (extras_ != null)
    {
      if (extras_.containsKey("emotionInfo")) {
        // The extra is read back as a Serializable, so the sender must store an EmotionInfo under
        // this exact key.
        this.emotionInfo = ((EmotionInfo)extras_.getSerializable("emotionInfo"));
      }
    }
  }
  
  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // A new intent replaces emotionInfo only when it carries the key.
    injectExtras_();
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    init();
  }
  
  @Override
  public void onNetWorkError(final String error)
  {
    // On the main thread the call runs at once; from any other thread it is posted to the main
    // looper and runs later.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onNetWorkError(error);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.onNetWorkError(error);
        }
      });
    }
  }
  
  @Override
  public void stopProgressDialog()
  {
    // Always posted, even from the main thread, so it runs after the current message finishes
    // instead of inline.
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionEditDisplayActivity_.super.stopProgressDialog();
      }
    });
  }
  
  @Override
  public void gotoBitmap(final EmotionInfo info, final int flag)
  {
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionEditDisplayActivity_.super.gotoBitmap(info, flag);
      }
    });
  }
  
  @Override
  public void showSoftInputWindow(final TextView view)
  {
    // Runs on the main thread 200 ms after the call.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionEditDisplayActivity_.super.showSoftInputWindow(view);
      }
    }, 200L);
  }
  
  @Override
  public void showToastMessage(final int stringId)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showToastMessage(stringId);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.showToastMessage(stringId);
        }
      });
    }
  }
  
  @Override
  public void showToastMessage(final String content, final int duration)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showToastMessage(content, duration);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.showToastMessage(content, duration);
        }
      });
    }
  }
  
  @Override
  public void showErrorInfo(final String error)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showErrorInfo(error);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.showErrorInfo(error);
        }
      });
    }
  }
  
  @Override
  public void logout()
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.logout();
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.logout();
        }
      });
    }
  }
  
  @Override
  public void showToastMessage(final String content)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showToastMessage(content);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.showToastMessage(content);
        }
      });
    }
  }
  
  @Override
  public void showLogout(final String message)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showLogout(message);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.showLogout(message);
        }
      });
    }
  }
  
  @Override
  public void startProgressDialog()
  {
    // Posted with a 2000 ms delay, so nothing is shown until then.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionEditDisplayActivity_.super.startProgressDialog();
      }
    }, 2000L);
  }
  
  @Override
  public void showToastMessage(final int stringId, final int duration)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showToastMessage(stringId, duration);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.showToastMessage(stringId, duration);
        }
      });
    }
  }
  
  @Override
  public void logoutDelay()
  {
    // Runs on the main thread 300 ms after the call.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionEditDisplayActivity_.super.logoutDelay();
      }
    }, 300L);
  }
  
  @Override
  public void showLogoutConfirm(final String logoutTips)
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showLogoutConfirm(logoutTips);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionEditDisplayActivity_.super.showLogoutConfirm(logoutTips);
        }
      });
    }
  }
  
  @Override
  public void doRequestService(final String url, final RequestParams params, final int type, final String tag, final Object data)
  {
    // checkBgThread throws IllegalStateException unless the current thread belongs to
    // BackgroundExecutor; the request itself then runs as a new task.
    BackgroundExecutor.checkBgThread(new String[0]);
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          EmotionEditDisplayActivity_.super.doRequestService(url, params, type, tag, data);
        } catch (Throwable e) {
          // A failure inside the task goes to the default uncaught-exception handler, so it
          // reaches the process as it would on a plain thread instead of ending with the task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void doRequestService(final String url, final RequestParams params, final int type, final String tag)
  {
    BackgroundExecutor.checkBgThread(new String[0]);
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          EmotionEditDisplayActivity_.super.doRequestService(url, params, type, tag);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void saveEmotionToDb(final EmotionInfo info)
  {
    // Unlike doRequestService, this has no thread check, so any thread may call it; the database
    // write runs as a background task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          EmotionEditDisplayActivity_.super.saveEmotionToDb(info);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void onRequestComplete(String result, String tag)
  {
    // Throws IllegalStateException outside a BackgroundExecutor thread, so replies must arrive on
    // one before they reach the superclass.
    BackgroundExecutor.checkBgThread(new String[0]);
    super.onRequestComplete(result, tag);
  }
  
  @Override
  public void onRequestComplete(String result, String tag, Object data)
  {
    BackgroundExecutor.checkBgThread(new String[0]);
    // The same check applies to the overload that carries extra data.
    super.onRequestComplete(result, tag, data);
  }
  
  /**
   * Collects extras into an intent for EmotionEditDisplayActivity_ and remembers which fragment,
   * if any, starts it.
   */
  public static class IntentBuilder
    extends ActivityIntentBuilder<IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    
    public IntentBuilder(Context context)
    {
      super(context, EmotionEditDisplayActivity_.class);
    }
    
    public IntentBuilder(Fragment fragment)
    {
      // Takes its context from the fragment's activity, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), EmotionEditDisplayActivity_.class);
      this.fragment = fragment;
    }
    
    public IntentBuilder(android.support.v4.app.Fragment supportFragment)
    {
      super(supportFragment.getActivity(), EmotionEditDisplayActivity_.class);
      this.supportFragment = supportFragment;
    }
    
    @Override
    public void startForResult(int requestCode)
    {
      // A support fragment takes precedence over a framework fragment, and with neither the
      // activity-based start is used. Starting through a fragment sends the result to that
      // fragment's onActivityResult.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        this.fragment.startActivityForResult(this.intent, requestCode);
      } else {
        super.startForResult(requestCode);
      }
    }
    
    public IntentBuilder emotionInfo(EmotionInfo emotionInfo)
    {
      // Returns the builder so that calls chain, as in intent(context).emotionInfo(info).start().
      return super.extra("emotionInfo", emotionInfo);
    }
  }
}
