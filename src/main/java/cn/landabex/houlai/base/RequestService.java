/*
 * Contract through which managers hand a request's URL, parameters, method type and result tag to
 * the caller that sends it.
 */
package cn.landabex.houlai.base;

import com.loopj.android.http.RequestParams;

public interface RequestService
{
  void doRequestService(String url, RequestParams params, int requestType, String tag);

  void doRequestService(String url, RequestParams params, int requestType, String tag, Object object);
}
