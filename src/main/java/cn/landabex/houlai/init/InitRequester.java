/*
 * Registers the device with the backend at startup. It stores the client id in prefs as deviceId
 * and sends it with the OS version, app version and a hashed check value. AccountRequester later
 * reads that deviceId for its own requests.
 */
package cn.landabex.houlai.init;

import android.content.Context;

import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.common.utils.time.DeviceUtils;
import cn.landabex.houlai.media.BaseBean;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class InitRequester extends BaseBean {

    public static final String initTag = "init";

    @Pref
    UserPrefsFields prefs;

    @Background
    public void requestInit(String clientId, RequestService service, Context context) {

        RequestParams params = new RequestParams();

        // Saved before the request, so deviceId is set even if the init call fails.
        prefs.edit().deviceId().put(clientId).apply();

        params.put("device_id", clientId);
        params.put("device_type", "Android");
        params.put("device_version", DeviceUtils.getAndroidVersion());
        params.put("app_version", DeviceUtils.getAppVersionName(context));

        // encrypt is the md5Upper hash of the client id joined by a colon to a fixed suffix.
        params.put("encrypt", DateUtils.md5Upper(clientId + ":YOUR_APP_SECRET"));

        service.doRequestService("https://api.service.example/v1/app/init", params, BaseActivity.HTTP_POST, initTag);
    }
}
