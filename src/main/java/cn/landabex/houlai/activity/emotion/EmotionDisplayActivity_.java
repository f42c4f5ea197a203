/*
 * Wraps EmotionDisplayActivity so that extras, preferences, view setup and threading rules are
 * applied around the parent's own code. onCreate installs this class as the view-change listener
 * and reads the emotionInfo and isFriend extras. It then sets the layout, which fires
 * onViewChanged and so the parent's init(). UI methods are moved onto the main thread through
 * handler_, some after a fixed delay, while request and database methods are queued on
 * BackgroundExecutor. IntentBuilder starts the screen and writes the same extra keys that
 * injectExtras_ reads.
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

public final class EmotionDisplayActivity_
  extends EmotionDisplayActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Extra keys. injectExtras_ and IntentBuilder use the same strings as literals, so a change here
   * must be matched in both places.
   */
  public static final String EMOTION_INFO_EXTRA = "emotionInfo";
  public static final String IS_FRIEND_EXTRA = "isFriend";
  /**
   * Holds the listeners registered while this notifier is current and calls them each time a
   * content view is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so every Runnable posted through it runs on the UI thread, whichever
   * thread posted it.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The notifier is swapped in before init_ and the parent onCreate, so
    // registerOnViewChangedListener calls made during them attach to this activity's notifier. The
    // previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the listener is registered, so the notifyViewChanged in
    // setContentView reaches onViewChanged and runs init() with the views already present.
    setContentView(R.layout.activity_emotion_create_main);
  }
  
  private void init_(Bundle savedInstanceState)
  {
    // Preferences and extras are filled in before the parent onCreate runs, so that code can
    // already read them.
    this.mThenPrefs = new UserPrefsFields(this);
    injectExtras_();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    // All three overloads notify listeners only after the parent has set the view, so init() never
    // runs before the views exist.
    super.setContentView(layoutResID);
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
    // Only on API levels below 5 does the back key also call onBackPressed here.
    if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  private void injectExtras_()
  {
    // A null bundle or an absent key leaves the matching field unchanged rather than clearing it.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null)
    {
      if (extras_.containsKey("emotionInfo")) {
        this.emotionInfo = ((EmotionInfo)extras_.getSerializable("emotionInfo"));
      }
      if (extras_.containsKey("isFriend")) {
        this.isFriend = extras_.getBoolean("isFriend");
      }
    }
  }
  
  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Reading the extras again here means a new Intent replaces emotionInfo and isFriend for each
    // key it contains.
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
    // This check is shared by the conditional wrappers. On the main thread the parent runs at once
    // and in order. From any other thread the call is posted, so the caller returns before the UI
    // changes.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onNetWorkError(error);
    } else {
      this.handler_.post(new Runnable()
      {
        @Override
        public void run()
        {
          EmotionDisplayActivity_.super.onNetWorkError(error);
        }
      });
    }
  }
  
  @Override
  public void stopProgressDialog()
  {
    // The call is always posted, even from the main thread, so the dialog closes only after work
    // already queued on the main looper.
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionDisplayActivity_.super.stopProgressDialog();
      }
    });
  }
  
  @Override
  public void gotoBitmap(final EmotionInfo info, final int flag)
  {
    // This is also posted without any thread check, so the parent's gotoBitmap always runs on a
    // later turn of the main loop.
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionDisplayActivity_.super.gotoBitmap(info, flag);
      }
    });
  }
  
  @Override
  public void showSoftInputWindow(final TextView view)
  {
    // The parent runs 200 ms after the call, on the main thread; the caller returns at once.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionDisplayActivity_.super.showSoftInputWindow(view);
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
          EmotionDisplayActivity_.super.showToastMessage(stringId);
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
          EmotionDisplayActivity_.super.showToastMessage(content, duration);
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
          EmotionDisplayActivity_.super.showErrorInfo(error);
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
          EmotionDisplayActivity_.super.logout();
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
          EmotionDisplayActivity_.super.showToastMessage(content);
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
          EmotionDisplayActivity_.super.showLogout(message);
        }
      });
    }
  }
  
  @Override
  public void startProgressDialog()
  {
    // The parent's startProgressDialog runs 2000 ms later. A stopProgressDialog issued inside that
    // window is posted with no delay and so runs first, after which the dialog can still open.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionDisplayActivity_.super.startProgressDialog();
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
          EmotionDisplayActivity_.super.showToastMessage(stringId, duration);
        }
      });
    }
  }
  
  @Override
  public void logoutDelay()
  {
    // Runs the parent's logoutDelay 300 ms later, on the main thread.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        EmotionDisplayActivity_.super.logoutDelay();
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
          EmotionDisplayActivity_.super.showLogoutConfirm(logoutTips);
        }
      });
    }
  }
  
  @Override
  public void doRequestService(final String url, final RequestParams params, final int type, final String tag, final Object data)
  {
    // checkBgThread with no serial names requires the caller to already be on a BackgroundExecutor
    // thread. The parent request then runs as a new queued task on that executor rather than
    // inline.
    BackgroundExecutor.checkBgThread(new String[0]);
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          // Any Throwable from the request goes to the default uncaught-exception handler instead
          // of being lost inside the executor.
          EmotionDisplayActivity_.super.doRequestService(url, params, type, tag, data);
        } catch (Throwable e) {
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
          EmotionDisplayActivity_.super.doRequestService(url, params, type, tag);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void saveEmotionToDb(final EmotionInfo info)
  {
    // Unlike the request methods there is no thread check here, so this may be called from the UI
    // thread; the save itself runs as a background task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          EmotionDisplayActivity_.super.saveEmotionToDb(info);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void onRequestComplete(String result, String tag)
  {
    // The parent handler runs inline on the caller's thread, which must be a BackgroundExecutor
    // thread.
    BackgroundExecutor.checkBgThread(new String[0]);
    super.onRequestComplete(result, tag);
  }
  
  @Override
  public void onRequestComplete(String result, String tag, Object data)
  {
    BackgroundExecutor.checkBgThread(new String[0]);
    super.onRequestComplete(result, tag, data);
  }
  
  /**
   * Builds the Intent for this activity and starts it from a Context or from either kind of
   * Fragment.
   */
  public static class IntentBuilder
    extends ActivityIntentBuilder<IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    
    public IntentBuilder(Context context)
    {
      super(context, EmotionDisplayActivity_.class);
    }
    
    public IntentBuilder(Fragment fragment)
    {
      // fragment.getActivity() supplies the Context. The fragment is kept so that startForResult
      // can route through it.
      super(fragment.getActivity(), EmotionDisplayActivity_.class);
      this.fragment = fragment;
    }
    
    public IntentBuilder(android.support.v4.app.Fragment supportFragment)
    {
      super(supportFragment.getActivity(), EmotionDisplayActivity_.class);
      this.supportFragment = supportFragment;
    }
    
    @Override
    public void startForResult(int requestCode)
    {
      // A support fragment is used first, then a framework fragment, so the result is delivered to
      // the fragment that started the screen. Otherwise the Context starts the activity.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        this.fragment.startActivityForResult(this.intent, requestCode);
      } else {
        super.startForResult(requestCode);
      }
    }
    
    public IntentBuilder setEmotionInfo(EmotionInfo emotionInfo)
    {
      // Stored under the same key that injectExtras_ reads.
      return super.extra("emotionInfo", emotionInfo);
    }
    
    public IntentBuilder setIsFriend(boolean isFriend)
    {
      return super.extra("isFriend", isFriend);
    }
  }
}
