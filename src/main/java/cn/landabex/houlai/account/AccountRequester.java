/*
 * Builds account-related HTTP requests and stores what the login and user responses return. The
 * request methods run in the background. Each one reads device and validation values from the
 * shared UserPrefsFields, fills RequestParams, and hands the URL, HTTP method and a tag constant
 * to the caller's RequestService. saveLogin, saveUser and updateUserProfile expect to be on a
 * background thread already, and they write the UserInfo table through its DAO. saveLogin also
 * stores the session fields in prefs.
 */
package cn.landabex.houlai.account;

import android.content.Context;
import android.text.TextUtils;

import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.json.user.AccountLoginRetInfo;
import cn.landabex.houlai.entity.json.user.UserRetInfo;
import cn.landabex.houlai.media.BaseBean;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class AccountRequester extends BaseBean {

    /**
     * Each tag below is passed to doRequestService with one operation's request; editUser and
     * editFullUser share a URL and differ only by tag.
     */
    public static final String loginTag = "login";

    public static final String logoutTag = "out";

    public static final String validateTag = "validate";

    public static final String registerTag = "register";

    public static final String resetTag = "reset";

    public static final String refreshUserTag = "refreshUser";

    public static final String editUserTag = "editUser";

    public static final String editFullUserTag = "editFullUser";

    /**
     * Preferences read for device_id, device_key and validate_key and written by saveLogin; the
     * framework assigns it, or the factory subclass does through createPrefs.
     */
    @Pref
    UserPrefsFields prefs;


    @Background
    public void loginBySms(
            String phoneNo, String smsCode, String deviceId, RequestService service) {

        RequestParams params = new RequestParams();

        // Both values must already be in prefs; device_id is written by InitRequester.requestInit,
        // so the init request has to have run before this login.
        String validate_key = prefs.validateKey().get();
        String device_id = prefs.deviceId().get();

        params.put("validate_key", validate_key);
        params.put("device_id", device_id);

        params.put("code", smsCode);

        service.doRequestService("https://api.service.example/v1/account/sms-login", params, BaseActivity.HTTP_POST, loginTag);
    }


    @Background
    public void logout(RequestService service) {

        // No parameters are sent; this GET is identified only by its tag.
        service.doRequestService("https://api.service.example/v1/account/logout", null, BaseActivity.HTTP_GET, logoutTag);
    }


    @SupposeBackground
    public void saveLogin(
            String response, String userName, String password, Context context) {

        // A response without a user object makes result.getUser() throw before anything is written
        // to the database or prefs.
        AccountLoginRetInfo result
                = (AccountLoginRetInfo) JsonParser.fromJson(response, AccountLoginRetInfo.class);

        String access_key = result.getAccess_key();
        String access_token = result.getAccess_token();

        UserInfoDao userDao = DaoSessionManager.getInstance(context).getUserInfoDao();
        UserInfo userInfo = new UserInfo();

        long userId = result.getUser().getId();

        result.getUser().fillUserInfo(userInfo);
        // The database row gets fixed text in its password column; only the hashed password goes
        // to prefs below.
        userInfo.setPassword("no pwd");
        userInfo.setStatus(result.getStatus());

        // insertOrReplace overwrites any existing row with the same key, so logging in again
        // refreshes the stored user instead of failing.
        userDao.insertOrReplace(userInfo);

        // apply() commits the session fields together and writes them to disk asynchronously,
        // while readers in this process see the new values at once.
        prefs.edit()
                .accessToken().put(access_token)
                .accessKey().put(access_key)
                .userName().put(userName)
                .userId().put(userId)
                .password().put(DateUtils.md5Upper(password))

                .apply();
    }


    @SupposeBackground
    public UserInfo saveUser(UserRetInfo response, UserInfoDao userDao) {

        UserInfo userInfo = new UserInfo();

        long userId = response.getId();
        response.fillUserInfo(userInfo);
        // Looking up the response id chooses between insert and update, so the same call serves
        // both first and repeat fetches. The returned object is the newly filled one, not the
        // loaded row.
        UserInfo queryUserInfo = userDao.load(userId);

        if (queryUserInfo == null) {

            userDao.insert(userInfo);
        } else {

            userDao.update(userInfo);
        }
        return userInfo;
    }


    @SupposeBackground
    public void updateUserProfile(
            long userId, int gender, String birthday, String job, UserInfoDao userDao) {

        // An unknown userId makes the method return without writing.
        UserInfo userInfo = userDao.load(userId);

        if (userInfo == null) {

            return;
        }
        // Only supplied values change the row: null or empty text and a gender of 0 or below keep
        // the stored value. For example, gender 2 with job "" updates gender and leaves job as it
        // was.
        if (!TextUtils.isEmpty(birthday)) {

            userInfo.setBirthday(birthday);
        }
        if (!TextUtils.isEmpty(job)) {

            userInfo.setJob(job);
        }
        if (gender > 0) {

            userInfo.setGender(gender);
        }

        userDao.update(userInfo);
    }


    @Background
    public void validatePhone(String phoneNo, int action, RequestService service) {

        RequestParams params = new RequestParams();

        String device_id = prefs.deviceId().get();
        String device_key = prefs.deviceKey().get();

        // The encrypt field hashes device key, phone and action joined by colons; for example, key
        // k, phone 123 and action 1 hash the text "k:123:1".
        String encrypt = DateUtils.md5Upper(device_key + ":" + phoneNo + ":" + action);

        params.put("device_id", device_id);
        params.put("phone", phoneNo);
        params.put("action", action);
        params.put("encrypt", encrypt);

        service.doRequestService("https://api.service.example/v1/phone/validate", params, BaseActivity.HTTP_POST, validateTag);
    }


    @Deprecated
    @Background
    public void register(String phoneNo, String smsCode, RequestService service) {

        // Both deprecated calls send the same parameter set as loginBySms, built by
        // buildCodeParams, and differ only in URL and tag.
        service.doRequestService(
                "https://api.service.example/v1/account/register", buildCodeParams(smsCode), BaseActivity.HTTP_POST, registerTag);
    }


    @Deprecated
    @Background
    public void resetPassword(String phoneNo, String smsCode, RequestService service) {

        service.doRequestService(
                "https://api.service.example/v1/account/reset", buildCodeParams(smsCode), BaseActivity.HTTP_POST, resetTag);
    }


    private RequestParams buildCodeParams(String smsCode) {

        RequestParams params = new RequestParams();

        String validate_key = prefs.validateKey().get();
        String device_id = prefs.deviceId().get();

        params.put("validate_key", validate_key);
        params.put("device_id", device_id);

        params.put("code", smsCode);
        return params;
    }


    @Background
    public void refreshUserInfo(long loadUserId, RequestService service) {

        RequestParams params = new RequestParams();

        params.put("uid", loadUserId);

        // The uid also goes to doRequestService as a String extra beside the tag, so 42 becomes
        // "42".
        service.doRequestService("https://api.service.example/v1/account/username", params, BaseActivity.HTTP_GET, refreshUserTag, loadUserId + "");
    }


    @Background
    public void editUser(String userName, RequestService service) {

        RequestParams params = new RequestParams();

        params.put("username", userName);

        service.doRequestService("https://api.service.example/v1/account/profile", params, BaseActivity.HTTP_POST, editUserTag);
    }


    @Background
    public void editFullUser(int gender, String job, String birthday, RequestService service) {

        RequestParams params = new RequestParams();

        // Unlike updateUserProfile, every field is sent as given, including a zero gender or empty
        // text; job travels under the personality key.
        params.put("gender", gender);

        params.put("personality", job);

        params.put("birthday", birthday);

        service.doRequestService("https://api.service.example/v1/account/profile", params, BaseActivity.HTTP_POST, editFullUserTag);
    }
}
