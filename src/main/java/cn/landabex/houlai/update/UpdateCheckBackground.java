/*
 * Subclass of UpdateChecker whose checkUpdate returns at once and runs the UpdateChecker request
 * on a BackgroundExecutor worker thread, sending any throwable to the default uncaught-exception
 * handler. Instances come from newInstance, and setContext replaces the stored context.
 */
package cn.landabex.houlai.update;

import android.content.Context;

import cn.landabex.houlai.base.RequestService;

import org.androidannotations.api.BackgroundExecutor;

public final class UpdateCheckBackground extends UpdateChecker
{
  private Context context;

  private UpdateCheckBackground(Context context)
  {
    this.context = context;
    init();
  }

  public static UpdateCheckBackground newInstance(Context context)
  {
    return new UpdateCheckBackground(context);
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
  public void checkUpdate(final RequestService service)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {

      @Override
      public void execute()
      {
        try
        {
          // The qualified super call runs the parent body; a plain checkUpdate call would re-enter
          // this override.
          UpdateCheckBackground.super.checkUpdate(service);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
