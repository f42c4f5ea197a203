/*
 * Common base for the request beans; it holds only the shared state constants 0 and 1.
 */
package cn.landabex.houlai.media;

import org.androidannotations.annotations.EBean;

@EBean
public abstract class BaseBean
{
  // ----------------------------------
  // Constants
  // ----------------------------------
  public static final int STATE_IDLE = 0;
  public static final int STATE_ACTIVE = 1;
}
