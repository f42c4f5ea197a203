// Stand-in for the Testin crash-reporting SDK's TestinAgent (stubs/android): records the app and the user
// that crash reports would name (in the log); nothing is sent.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
    public static void init(Context context) {
        Log.d("TestinAgent", "init " + context.getPackageName());
    }

    public static void setUserInfo(String info) {
        Log.d("TestinAgent", "user " + info);
    }
}
