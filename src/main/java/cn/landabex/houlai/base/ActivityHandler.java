/*
 * Base Handler that holds its owning Activity or Fragment only through a weak reference, so queued
 * messages do not keep that screen alive. handleMessage checks whether whichever reference was set
 * still points to a live owner, and treats an unset reference the same as a cleared one.
 */
package cn.landabex.houlai.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class ActivityHandler extends Handler
{
  protected WeakReference<Activity> activityRef;

  protected WeakReference<Fragment> fragmentRef;

  public ActivityHandler(Activity activity)
  {
    this.activityRef = new WeakReference<Activity>(activity);
  }

  public ActivityHandler(Fragment fragment)
  {
    this.fragmentRef = new WeakReference<Fragment>(fragment);
  }

  @Override
  public void handleMessage(Message msg)
  {
    // only one of the two references is set, depending on the constructor used
    if ((activityRef == null || activityRef.get() == null) && (fragmentRef == null || fragmentRef.get() == null))
    {
      return;
    }
  }
}
