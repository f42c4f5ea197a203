/*
 * Holds the current user's session values in one shared instance, which load fills from saved
 * preferences and the user table.
 */
package cn.landabex.houlai.common.manager;

import android.content.Context;

import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.entity.db.UserInfo;

import org.androidannotations.annotations.EBean;

/**
 * 当前用户信息
 */
@EBean
public class UserSession {
    private static UserSession instance;

    public String deviceId;

    public String token;

    public String avatarUrl;

    public String phone;

    public String sessionKey;

    public int statusBarHeight;

    /**
     * 当前用户
     */
    public UserInfo userInfo;

    /**
     * 获取单例
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }

        return instance;
    }

   /**
    * Loads the user whose id is stored in preferences. The fields are overwritten only when that
    * row exists; otherwise the earlier values stay.
    */
   public static  void load(Context context){
       UserSession user = getInstance();

       UserInfoDao userDao = DaoSessionManager.getInstance(context).getUserInfoDao();

       UserPrefsFields pref = new UserPrefsFields(context);

       UserInfo cur_user = userDao.load(pref.userId().get());
       if(cur_user != null) {
           user.sessionKey = pref.accessKey().get();
           user.phone = pref.accessToken().get();
           user.token = pref.deviceId().get();
           // deviceId comes from the AppConfig constant rather than from preferences.
           user.deviceId = AppConfig.DEVICE_ID;
           user.userInfo = cur_user;
           // This replaces the deviceId preference written to token above, so token ends up
           // holding the deviceKey preference.
           user.token = pref.deviceKey().get();
       }

   }
}
