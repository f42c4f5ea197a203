// Stand-in for ShareSDK's entry class ShareSDK (stubs/android): initialisation, each platform's settings,
// and the platforms, one object per name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    static volatile Context context;
    static volatile boolean debug = true;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context ctx) {
        // Only keeps the context; ShareSDK's own initSDK also loads the platforms' settings from
        // the app's configuration file, which here arrive only through setPlatformDevInfo.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void closeDebug() {
        debug = false;
    }

    public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
        getPlatform(name).devInfo.putAll(info);
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = SinaWeibo.NAME.equals(name) ? new SinaWeibo()
                    : QZone.NAME.equals(name) ? new QZone()
                    : Wechat.NAME.equals(name) ? new Wechat()
                    : new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    public static Platform getPlatform(Context ctx, String name) {
        if (context == null) {
            initSDK(ctx);
        }
        return getPlatform(name);
    }
}
