// Stand-in for the Easemob chat SDK's EMLog (stubs/android): debug logging, on while the debug mode is set.
package com.easemob.util;

import android.util.Log;

public class EMLog {
    public static volatile boolean debugMode = true;

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }
}
