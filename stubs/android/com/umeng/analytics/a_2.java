// Stand-in for the Umeng analytics SDK's configuration under its obfuscated name (stubs/android):
// a(boolean) = encrypt the reports. Recorded; nothing is sent.
package com.umeng.analytics;

public class a_2 {
    public static void a(boolean encrypt) {
        MobclickAgent.record("encrypt " + encrypt);
    }
}
