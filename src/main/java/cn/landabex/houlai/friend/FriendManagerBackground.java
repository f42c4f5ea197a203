/*
 * Subclass of FriendManager that puts each annotated method on its intended thread. Request
 * methods are wrapped in BackgroundExecutor tasks that run the FriendManager body on a worker
 * thread, and loginEasemob is posted to the main looper. parseFriendList refuses to run unless it
 * is already on a background thread. Instances come from newInstance. The overridden request
 * methods return at once, so their results arrive only through the RequestService. Throwables
 * inside a task go to the default uncaught-exception handler, which CrashHandler.init replaces.
 */
package cn.landabex.houlai.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.entity.json.msg.FriendInfo;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;

public final class FriendManagerBackground extends FriendManager
{
  private Context context;

  /**
   * Bound to the main looper at construction, so posting reaches the UI thread even when this
   * instance is created on a worker thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private FriendManagerBackground(Context context)
  {
    this.context = context;
    init();
  }

  public static FriendManagerBackground newInstance(Context context)
  {
    return new FriendManagerBackground(context);
  }

  private void init()
  {

  }

  public void setContext(Context context)
  {
    this.context = context;
    init();
  }

  @Override
  public void loginEasemob(final Context context)
  {
    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        // The qualified super call reaches FriendManager's body; a plain call would dispatch back
        // into this override and repost without end.
        FriendManagerBackground.super.loginEasemob(context);
      }
    };
    // Returns immediately even when already on the main thread; the login runs on a later turn of
    // the loop.
    mainHandler.post(runnable);
  }

  @Override
  public void addUser(final long toUid, final long emotionId, final RequestService service)
  {
    // An empty id, zero delay and empty serial let the task run as soon as an executor thread is
    // free, with no serial ordering against other tasks.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {

      @Override
      public void execute()
      {
        try
        {
          FriendManagerBackground.super.addUser(toUid, emotionId, service);
        }
        catch (Throwable e)
        {
          // A default handler must be installed (CrashHandler.init does this), because it is
          // called here without a null check.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void refreshFriendList(final RequestService service)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {

      @Override
      public void execute()
      {
        try
        {
          // Same wrapping as addUser: the parent body runs on the worker thread, and failures go
          // to the default handler.
          FriendManagerBackground.super.refreshFriendList(service);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void checkDialog(final long emotionId, final RequestService service)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {

      @Override
      public void execute()
      {
        try
        {
          FriendManagerBackground.super.checkDialog(emotionId, service);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void reportUser(final long reportUid, final RequestService service)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {

      @Override
      public void execute()
      {
        try
        {
          FriendManagerBackground.super.reportUser(reportUid, service);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void updateDialog(final long emotionId, final RequestService service)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {

      @Override
      public void execute()
      {
        try
        {
          FriendManagerBackground.super.updateDialog(emotionId, service);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void deleteUser(final long toUid, final RequestService service)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {

      @Override
      public void execute()
      {
        try
        {
          // toUid is final so the task can capture it and pass it on to the five-argument request.
          FriendManagerBackground.super.deleteUser(toUid, service);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public ArrayList<FriendInfo> parseFriendList(String resultString, Context context)
  {

    // Throws when called on the main thread instead of moving the work, because the caller needs
    // the returned list synchronously.
    BackgroundExecutor.checkBgThread();
    return super.parseFriendList(resultString, context);
  }
}
