// Stand-in for the Umeng analytics SDK's AnalyticsConfig (stubs/android): enableEncrypt = encrypt the
// reports. Recorded; nothing is sent.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean encrypt) {
        MobclickAgent.record("encrypt " + encrypt);
    }
}
