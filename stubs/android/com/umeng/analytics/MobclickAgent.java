// Stand-in for the Umeng analytics SDK's MobclickAgent (stubs/android).
// It logs what the app reports in debug mode; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.social.UMPlatformData;

import java.util.Arrays;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    static volatile boolean debugMode;

    static void record(String what) {
        if (debugMode) {
            Log.d(TAG, what);
        }
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        record("page start " + page);
    }

    public static void onPageEnd(String page) {
        record("page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("event " + eventId + " " + attributes);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Online configuration: there is no analytics service to fetch it from, so the defaults stay. */
    public static void updateOnlineConfig(Context context) {
        record("online config kept");
    }

    /** A share, with who shared and where. */
    public static void onSocialEvent(Context context, UMPlatformData... data) {
        record("social " + Arrays.toString(data));
    }
}
