/*
 * Sends signed GET and POST requests to API paths through pinned TLS and routes the parsed JSON
 * replies to a caller-supplied callback. Each request first obtains the shared pinned socket
 * factory, reloads the user session when the phone is empty, and adds Authorization and Signature
 * headers. The Signature header is built from the session key, phone and current time. Tagged
 * requests run on the blocking client and pass through one shared handler, which reads the tag and
 * extra data from thread-locals, parses the body with ResultParser, and picks a callback method.
 * The plain get uses the asynchronous client and the caller's own handler instead.
 */
package cn.landabex.houlai.common.utils.http;

import android.content.Context;
import android.text.TextUtils;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.common.utils.log.Logger;
import cn.landabex.houlai.common.utils.net.NetworkUtils;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.entity.json.ReturnObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class Initializer {

	private AsyncHttpClient asyncHttpClient;
	/**
	 * A single handler serves every request made by this instance. Per-request tag and data live
	 * in its thread-locals, not in fields.
	 */
	private JsonResponseHandler responseHandler = new JsonResponseHandler();
	private RequestCallback callback;
	private SyncHttpClient httpClient;
    /**
     * Static, so it is shared by all instances. It is built lazily on first use, or eagerly
     * through initSslFactory.
     */
    private static SSLSocketFactory sslSocketFactory;
    private String netTimeOutMessage;

	protected Initializer() {
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(5000);
        httpClient = new SyncHttpClient();

        // No retries (1000 ms retry pause); the 5000 ms timeout is set on the next line.
        httpClient.setMaxRetriesAndTimeout(0, 1000);
        httpClient.setTimeout(5000);
	}

	/**
	 * Every call returns a fresh instance, so the callback and the clients are never shared; only
	 * sslSocketFactory is.
	 */
	public static Initializer getInstance() {
		return new Initializer();
	}

	/**
	 * When the network is unavailable nothing is sent and resCallback is never called.
	 */
	public void get(String url, RequestParams params, TextHttpResponseHandler resCallback, Context context) {
        if(NetworkUtils.isNetworkAvailable(context)){
            prepareAuthHeaders(context);
            asyncHttpClient.get(AppConfig.apiUrl(url), params, resCallback);
        }
	}

    private void prepareAuthHeaders(Context context) {
        if (sslSocketFactory == null) {
            sslSocketFactory = createSslSocketFactory(context);
        }
        asyncHttpClient.setSSLSocketFactory(sslSocketFactory);

        // An empty phone triggers a reload of the stored session before the headers are built.
        if (TextUtils.isEmpty(UserSession.getInstance().phone)) {
            UserSession.getInstance().load(context);
        }

        long currentTime = DateUtils.currentUnixSeconds();
        asyncHttpClient.addHeader("Authorization", "Bearer "+UserSession.getInstance().phone);

        //计算签名
        String sign = DateUtils.md5Upper(UserSession.getInstance().sessionKey+":"+UserSession.getInstance().phone+":"+currentTime);
        // Header value is "<hash>:<time>". For example, at time 100 the hashed input is sessionKey
        // + ":" + phone + ":100" and the header ends in ":100".
        String authString = sign+":"+currentTime;

        asyncHttpClient.addHeader("Signature", authString);
    }

    public void getWithTagAndData(String url, RequestParams params, Context context, String tag, Object data) {
        // Set on the calling thread before the blocking request, so the handler reads the same
        // value when onRequestComplete fires.
        responseHandler.requestObject.set(data);
        getWithTag(url, params, context, tag);
    }

    public void postWithTagAndData(String url, RequestParams params, Context context, String tag, Object data) {
        responseHandler.requestObject.set(data);
        postWithTag(url, params, context, tag);
    }

	public void getWithTag(String url, RequestParams params, Context context, String tag) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Runs outside the try below, so an AssertionError from building the socket factory
			// reaches the caller.
			prepareSyncAuth(context);
			responseHandler.requestTag.set(tag);
			Logger.debug("请求get方法:\r\n" + url);
			if (params != null) {
				Logger.debug("请求get参数:\r\n" + params.toString());
			}
			try {
                // Blocks until the reply arrives, and the shared responseHandler reports through
                // callback.
                httpClient.get(context, AppConfig.apiUrl(url),params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onNetWorkError(ResourceUtils.getString(context, R.string.tip_net_unvaliable));
				}
			}
		} else {
			// Offline with no callback, or with a null context, the request is dropped silently.
			if (context != null && callback != null) {
				callback.onNetWorkError(ResourceUtils.getString(context, R.string.tip_net_unvaliable));
			}
		}
	}

	public void postWithTag(String url, RequestParams params, Context context, String tag) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			prepareSyncAuth(context);
			responseHandler.requestTag.set(tag);
			Logger.debug("请求post方法:\r\n" + url);
			if (params != null) {
				Logger.debug("请求post参数:\r\n" + params.toString());
			}
			try {
                httpClient.post(context, AppConfig.apiUrl(url), params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onNetWorkError(ResourceUtils.getString(context, R.string.tip_net_unvaliable));
				}
			}
		} else {
			if (context != null && callback != null) {
				callback.onNetWorkError(ResourceUtils.getString(context, R.string.tip_net_unvaliable));
			}
		}
	}

    /**
     * Replaces the shared factory unconditionally, for example to build it before the first
     * request. A failure is thrown as an AssertionError.
     */
    public static void initSslFactory(Context context) {
        sslSocketFactory = createSslSocketFactory(context);
    }

    private void prepareSyncAuth(Context context) {
        if (sslSocketFactory == null) {
            sslSocketFactory = createSslSocketFactory(context);
        }
        httpClient.setSSLSocketFactory(sslSocketFactory);
        if (TextUtils.isEmpty(UserSession.getInstance().phone)) {
            UserSession.getInstance().load(context);
        }
        long currentTime = DateUtils.currentUnixSeconds();
        httpClient.addHeader("Authorization", "Bearer " + UserSession.getInstance().phone);

        // 计算签名
        String sign = DateUtils.md5Upper(UserSession.getInstance().sessionKey + ":"+UserSession.getInstance().phone+ ":" + currentTime);
        String authString = sign + ":" + currentTime;
		httpClient.addHeader("Signature", authString);
        // Loaded once per instance and used by onFailure when a request ends with no response
        // body.
        if (netTimeOutMessage == null) {
            netTimeOutMessage = ResourceUtils.getString(context, R.string.tip_net_timeOut);
        }
    }

    /**
     * Loads the raw resource into a key store of the default type and pins the certificate stored
     * under the same alias. Any failure is wrapped in AssertionError, an Error that catch
     * (Exception) blocks do not stop.
     */
    private static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream instream = context.getResources().openRawResource(R.raw.certxinlishuo);
            try {
                trustStore.load(instream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                instream.close();
            }

            SSLSocketFactory sf = new CertPinnedSocketFactory(trustStore, "certxinlishuo");
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            return sf;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private class JsonResponseHandler extends TextHttpResponseHandler {

		/**
		 * Inheritable, so threads started from the request thread see the tag. requestObject is a
		 * plain ThreadLocal and is not inherited.
		 */
		public final ThreadLocal<String> requestTag = new InheritableThreadLocal<String>();

		public final ThreadLocal<Object> requestObject = new ThreadLocal<Object>();

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {

			Logger.debug("请求成功:\r\n" + responseString);

			if (callback != null) {
				// Status 2005 goes to showLogout. Any other failure with a non-empty message goes
				// to showExtraInfo, and a failure with an empty message triggers no callback.
				// Success goes to onRequestComplete, with the reply's data as the result.
				ReturnObject retJson = ResultParser.parse(responseString);
				if (retJson == null) {
					callback.showErrorInfo("");
				} else if (!retJson.isSucc()) {
					String errorTip = retJson.getMsg();
					if (retJson.getStatus() == ResultParser.logoutStatus) {
						callback.showLogout(errorTip);
					} else {
						if (!TextUtils.isEmpty(errorTip)) {
							callback.showExtraInfo(errorTip, retJson);
						}
					}
				} else {
					callback.onRequestComplete(retJson.getMsg(), requestTag.get(),
							requestObject.get());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			Logger.debug("出现异常:\r\n" + responseString);
			if (callback != null) {
				// No body plus an error gives the timeout tip. Otherwise the error body is parsed
				// like a success, so a readable body with a success code still reaches
				// onRequestComplete.
				if (responseString == null && throwable != null) {
					callback.onNetWorkError(netTimeOutMessage);
				} else {
					ReturnObject retJson = ResultParser.parse(responseString);
					if (retJson == null) {
						callback.showErrorInfo("");
					} else if (!retJson.isSucc()) {
						String errorTip = retJson.getMsg();
						if (retJson.getStatus() == ResultParser.logoutStatus) {
							callback.showLogout(errorTip);
						} else {
							if (!TextUtils.isEmpty(errorTip)) {
								callback.showExtraInfo(errorTip, retJson);
							}
						}
					} else {
						callback.onRequestComplete(retJson.getMsg(), requestTag.get(),
								requestObject.get());
					}
				}
			}
		}

	}

	/**
	 * With no callback set, replies are only logged.
	 */
	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}

	public interface RequestCallback {
		void onRequestComplete(String result, String requestTag, Object requestObject);

		void showLogout(String errorTip);

		void showErrorInfo(String errorTip);

		void showExtraInfo(String errorTip, ReturnObject retJson);

		void onNetWorkError(String tip);
	}

	public void cancelRequests() {
		if (httpClient != null) {
			// Only the blocking client's requests are cancelled; those started through get are
			// left running.
			httpClient.cancelAllRequests(true);
		}
	}

}
