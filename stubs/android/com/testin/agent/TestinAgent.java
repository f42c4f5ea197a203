// Stand-in for the Testin crash-reporting SDK's TestinAgent (stubs/android): records the app and the user
// that crash reports would name (in memory and in the log); nothing is sent.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
    static volatile String appPackage;
    static volatile String userInfo;

    public static void init(Context context) {
        appPackage = context.getPackageName();
        Log.d("TestinAgent", "init " + appPackage);
    }

    public static void setUserInfo(String info) {
        userInfo = info;
        Log.d("TestinAgent", "user " + info);
    }
}
