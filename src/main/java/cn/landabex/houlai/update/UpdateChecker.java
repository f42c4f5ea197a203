/*
 * Sends the app-upgrade check as a GET tagged UPDATE_CHECK_TAG through the caller's
 * RequestService. The reply reaches the caller only through that service, and
 * UpdateCheckBackground moves the call off the calling thread.
 */
package cn.landabex.houlai.update;

import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.media.BaseBean;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class UpdateChecker extends BaseBean
{
  // ----------------------------------
  // Constants
  // ----------------------------------
  public static final String UPDATE_CHECK_TAG = "updateCheck";

  // ----------------------------------
  // Public Methods
  // ----------------------------------

  // ------------------->
  // Core Business Methods

  /**
   * 检查升级
   */
  @Background
  public void checkUpdate(RequestService service)
  {
    // 请求参数
    RequestParams params = new RequestParams();
    // Only the fixed platform value is sent; nothing here identifies the installed version.
    params.put("platform", "Android");
    service.doRequestService("https://api.app.example/v1/app/upgrade", params, BaseActivity.HTTP_GET, UPDATE_CHECK_TAG);
  }

}
