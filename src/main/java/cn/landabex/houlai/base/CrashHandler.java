/*
 * Process-wide singleton that installs itself as the default uncaught-exception handler, logs each
 * crash's stack trace and then passes the exception on to whichever handler was installed before
 * it. init must run once before crashes are caught; until then the previous default stays in
 * place.
 */
package cn.landabex.houlai.base;

import android.content.Context;
import android.util.Log;

import cn.landabex.houlai.common.utils.log.Logger;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{

  private static CrashHandler INSTANCE = new CrashHandler();
  private Context context;
  public static final String TAG = "CrashHandler";


  private CrashHandler()
  {
  }


  public static CrashHandler getInstance()
  {
    return INSTANCE;
  }


  private Thread.UncaughtExceptionHandler defaultHandler;


  /**
   * 初始化
   * 
   * @param context
   */
  public void init(Context context)
  {
    this.context = context;
    // Must run before the setter below, so the earlier handler is remembered rather than this
    // instance.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }


  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    Logger.error("xCrash", Log.getStackTraceString(ex));
    ex.printStackTrace();
    // Delegating keeps the normal crash behaviour; when no earlier handler existed, the exception
    // is only logged and printed.
    if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
  }
}
