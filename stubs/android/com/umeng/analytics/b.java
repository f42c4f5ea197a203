// Stand-in for the Umeng analytics SDK under its obfuscated agent name (stubs/android): b = event,
// d = debug mode / online config, a = social (share) event. Records through MobclickAgent.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

public class b {
    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void d(boolean debug) {
        MobclickAgent.d(debug);
    }

    public static void d(Context context) {
        MobclickAgent.d(context);
    }

    public static void a(Context context, UMPlatformData data) {
        MobclickAgent.record("social " + data);
    }
}
