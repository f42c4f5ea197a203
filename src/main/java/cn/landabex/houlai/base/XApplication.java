/*
 * Process-wide setup that runs when the application starts, plus static access to the database and
 * the image disk cache. onCreate records the instance; initialises config, push, chat, ShareSDK,
 * MobclickAgent and TestinAgent; enables push; loads the saved user session; and configures the
 * image loader. The push message handler turns custom messages into friend records and EventBus
 * events on the main thread. For notification messages it completes or builds a system
 * notification and posts a NotifyNewMessage each time. getDatabase and getDaoSession open the
 * then.db store lazily and share one instance of each through static fields.
 */
package cn.landabex.houlai.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.landabex.houlai.activity.chat.ChatHelper;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.http.ServerImageDownloader;
import cn.landabex.houlai.common.utils.log.Logger;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.db.DaoMaster;
import cn.landabex.houlai.db.DaoSession;
import cn.landabex.houlai.entity.db.Friend;
import cn.landabex.houlai.entity.event.NotifyAddFriendNewMessage;
import cn.landabex.houlai.entity.event.NotifyNewMessage;
import cn.landabex.houlai.entity.json.msg.MyMessageInfo;
import cn.landabex.houlai.friend.FriendManagerBackground;

import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class XApplication extends Application {
    public static String cachedText = "";
    /**
     * Static and created with the class; initChat later initialises it with the application
     * context.
     */
    public static ChatHelper chatHelper = new ChatHelper();
    private PushAgent pushAgent;
    private static XApplication instance;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * One image-loading thread per core plus one, so a 4-core device gets 5 threads.
     */
    private static final int threadPoolSize = cpuCount + 1;
    /**
     * Per-instance flag that onCreate reads and BaseActivity.logoutDelay clears; onCreate enables
     * push whenever it is false.
     */
    public boolean pushEnabled;
    private static DaoMaster database;
    private static DaoSession daoSession;

    public static DaoMaster getDatabase() {
        if (database == null) {
            // Lazy and unsynchronized. The first caller opens then.db. DevOpenHelper rebuilds the
            // tables on a schema upgrade and keeps their stored rows.
            DaoMaster.BaseOpenHelper helper = new DaoMaster.DevOpenHelper(instance, "then.db", null);
            database = new DaoMaster(helper.getWritableDatabase());
        }
        return database;
    }

    /**
     * Opens the database first if needed, then creates a single session on the first call and
     * returns that same session on every later call.
     */
    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            if (database == null) {
                database = getDatabase();
            }

            daoSession = database.newSession();
        }
        return daoSession;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first instance is kept. getInstance and getDatabase depend on it, so neither
        // should run earlier in the process.
        if (instance == null) {
            instance = this;
        }
        AppConfig.init(this);
        ResourceUtils.initTipDetails(getApplicationContext());
        initPushAgent();
        initChat();
        //分享
        ShareSDK.initSDK(this);
        ShareSDK.closeDebug();
        //初始umeng代码
        String serverUrl = "https://api.sample-app.example";
        if (serverUrl.contains("api.sample-app.example")){
            MobclickAgent.setDebugMode(false);
            MobclickAgent.updateOnlineConfig(this);
            AnalyticsConfig.enableEncrypt(true);
        }
        //初始化testIN统计
        TestinAgent.init(this);
        // 设置日志输出级别
        Logger.level = Log.ERROR;
        // getInstance() here returns this object, set above. In a fresh process the flag starts
        // false, so push is enabled and the flag is turned on.
        if (!getInstance().pushEnabled) {
            PushAgent.getInstance(this).enable(null);
            getInstance().pushEnabled = true;
        }
        // Loads the saved session only when none is in memory yet.
        if (UserSession.getInstance().userInfo == null) {
            UserSession.getInstance();
            UserSession.load(this);
        }

        // Priority is NORM_PRIORITY - 2 = 3. The disk cache holds at most 50 * 1024 * 1024 =
        // 52,428,800 bytes or 80 files. The builder ignores diskCacheSize and diskCacheFileCount
        // beside an explicit cache, so the LRU cache takes them itself; only if it cannot open is
        // the folder unlimited. LIFO loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(threadPoolSize)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(imageDiskCache()) // 自定义磁盘缓存目录
                .diskCacheSize(50 * 1024 * 1024) // 50M的缓存大小
                .diskCacheFileCount(80)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new ServerImageDownloader(this))
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // image request.
        ImageLoader.getInstance().init(config);
    }


    /** The image disk cache in the app's folder: LRU, 50 MB or 80 files; unlimited only if it cannot open. */
    public static DiskCache imageDiskCache() {
        try {
            // Passes the cache folder, no reserve folder, hash-code file names, 52,428,800 bytes
            // and 80 files; an IOException when opening falls back to an unbounded cache in the
            // same folder.
            return new LruDiskCache(new File(AppConfig.imageCacheDir), null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 80);
        } catch (IOException e) {
            return new UnlimitedDiskCache(new File(AppConfig.imageCacheDir));
        }
    }

    public static XApplication getInstance() {
        return instance;
    }


    // 初始化友盟推送
    private void initPushAgent() {

        pushAgent = PushAgent.getInstance(this);
        pushAgent.setDebugMode(false);
        // umengMessageHandler is an instance field set during construction, so it is already
        // assigned when onCreate reaches this call.
        pushAgent.setMessageHandler(umengMessageHandler);
        // With merging off, showNotification gives each notification its own id instead of reusing
        // one fixed id.
        pushAgent.setMergeNotificaiton(false);


        UmengNotificationClickHandler mUmengNotificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, com.umeng.message.entity.UMessage msg) {

                // A notification click with a custom action shows that message's custom payload as
                // a long toast.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();

            }

        };
        pushAgent.setNotificationClickHandler(mUmengNotificationClickHandler);

    }

    /**
     * 初始化聊天的环信
     */
    private void initChat() {
        chatHelper.init(this.getApplicationContext());
        EMChat.getInstance().setDebugMode(false);
    }


    /**
     * Custom messages and notification messages both arrive here; custom ones only update data and
     * post events and never create a system notification.
     */
    UmengMessageHandler umengMessageHandler = new UmengMessageHandler() {
        @Override
        public void dealWithCustomMessage(final Context context, final com.umeng.message.entity.UMessage msg) {

            // Everything runs on the main looper in two posts: the first tracks the message as
            // clicked, the second parses the payload and dispatches it.
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // 对自定义消息的处理方式，点击或者忽略

                    UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

                    final String jsonMessage = msg.custom;
                    new Handler(getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // A parse failure gives null and skips the friend step, but the
                            // NotifyAddFriendNewMessage below is still posted with the raw
                            // payload.
                            MyMessageInfo message = JsonParser.parse(jsonMessage, MyMessageInfo.class);
                            if (message != null) {
                                try {
                                    // For type 5, a Friend linking the message's uid to its
                                    // sender's id is saved with the data id. A missing sender or
                                    // data throws, is caught, and the event post still runs.
                                    if (message.getType() == 5) {
                                        Friend friend = new Friend();
                                        friend.setFromUId(message.getUid());
                                        friend.setToUId(message.getSender().getId());
                                        FriendManagerBackground.newInstance(getApplicationContext()).saveFriend(friend, message.getData().getId(), getApplicationContext());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 提醒主界面
                            NotifyAddFriendNewMessage notifyEvent = new NotifyAddFriendNewMessage();
                            notifyEvent.message = jsonMessage;
                            EventBus.getDefault().post(notifyEvent);
                        }
                    });
                }
            });
        }

        @Override
        public Notification getNotification(Context context, final com.umeng.message.entity.UMessage msg) {
            // A NotifyNewMessage is posted for every notification. type and pushEmotionId are
            // filled only when msg.activity contains ChatActivity_ and the extra object carries them;
            // otherwise they keep their defaults.
            NotifyNewMessage obj = new NotifyNewMessage();
            if (msg.activity != null && msg.activity.contains("ChatActivity_")) {
                try {
                    JSONObject jsonObj = msg.getRaw();
                    // getJSONObject throws when extra is absent, and the catch absorbs it. If type
                    // reads but pushEmotionId does not, type stays set while pushEmotionId keeps
                    // its default.
                    JSONObject jso = jsonObj.getJSONObject("extra");
                    if (jso != null) {
                        obj.type = jso.getInt("type");
                        obj.pushEmotionId = jso.getLong("pushEmotionId");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            EventBus.getDefault().post(obj);
            return super.getNotification(context, msg);
        }

		@Override
        public void dealWithNotificationMessage(Context context, com.umeng.message.entity.UMessage msg) {
            // getNotification posts a NotifyNewMessage before returning, so that event fires even
            // when this method later returns early for lack of an icon.
            Notification notification = getNotification(context, msg);
            // notification 不为空
            if (notification != null) {
                // A notification that has no icon takes the small icon id when it is positive;
                // when none is available, nothing is shown.
                if (notification.icon == 0) {
                    int notificationSmallIconId = getSmallIconId(context, msg);
                    if (notificationSmallIconId > 0) {
                        notification.icon = notificationSmallIconId;
                    } else {
                        // 没有可用的icon资源
                        return;
                    }
                }
            }


            // A notification is built here only when the superclass returned none. It gets title,
            // text, ticker, auto-cancel and an expanded text style; with no usable icon, nothing
            // is shown.
            if (notification == null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                boolean hasIcons = applyIcons(context, builder, msg);
                if (!hasIcons) {
                    // 没有可用的通知栏icon
                    return;
                }

                builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true);

                // 需要在4.1及以后版本才能使用bigview
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(msg.title);
                style.bigText(msg.text);
                builder.setStyle(style);
                notification = builder.build();
            }


            PendingIntent pendingIntent = getClickPendingIntent(context, msg);
            // Both the click and the dismiss intents come from the superclass, whether the
            // notification was returned or built here.
            notification.deleteIntent = getDismissPendingIntent(context, msg);
            notification.contentIntent = pendingIntent;

            int defaults = getNotificationDefaults(context, msg);

            // A custom sound replaces the default one: the uri is stored and the DEFAULT_SOUND bit
            // is cleared so the system does not also play its own sound. With defaults 3 (sound
            // and vibrate), this leaves 2, vibrate only.
            if ((defaults & Notification.DEFAULT_SOUND) != 0) {
                Uri uri = getSound(context, msg);
                if (uri != null) {
                    notification.sound = getSound(context, msg);
                }
                if (uri != null) {
                    defaults &= ~Notification.DEFAULT_SOUND;
                }
            }
            notification.defaults = defaults;
            showNotification(context, notification, false, msg);
        }


        /**
         * 应用通知栏的icon资源
         */
        private boolean applyIcons(Context context, NotificationCompat.Builder builder, com.umeng.message.entity.UMessage msg) {

            boolean applied = false;

            int smallIconId = getSmallIconId(context, msg);

            Bitmap largeIcon = getLargeIcon(context, msg);

            // Fails only when the small icon id is negative; a large icon is optional and only
            // adds to the builder.
            if (smallIconId < 0) {
                return applied;
            } else {
                builder.setSmallIcon(smallIconId);
                applied = true;
            }

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
                applied = true;
            }
            return applied;
        }

        private void showNotification(Context context, Notification notification, boolean update, com.umeng.message.entity.UMessage msg) {
            try {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // This fixed id stays in place when merging is on. With merging off, each
                // notification gets a random id, or for chat messages the pushEmotionId cast to
                // int, which keeps its low 32 bits: 4294967297 becomes 1. Equal ids replace each
                // other in the shade.
                int currentNotificationId = 20100401;
                try {
                    if (!PushAgent.getInstance(context).getMergeNotificaiton()) {
                        currentNotificationId = new Random().nextInt();
                        // 判断PUSH的类型，取不同的ID作为消息的唯一标识
                        if (msg.activity != null && msg.activity.contains("ChatActivity_")) {
                            try {
                                JSONObject jsonObj = msg.getRaw();
                                JSONObject jso = jsonObj.getJSONObject("extra");
                                if (jso != null) {
                                    currentNotificationId = (int) jso
                                            .getLong("pushEmotionId");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        UTrack.getInstance(context).trackMsgDismissed(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The one caller passes update false, so this shows only when merging is off.
                // isAppInForeground runs only after the permission check passes. The notification
                // is shown when the permission is missing, the app is in the background, or
                // foreground notifications are switched on.
                if (update || !PushAgent.getInstance(context).getMergeNotificaiton()) {
                    if (!hasGetTasksPermission(context)
                            || !isAppInForeground(context)
                            || PushAgent
                            .getInstance(context)
                            .getNotificationOnForeground()) {
                        nm.notify(currentNotificationId, notification);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean isAppInForeground(Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the single top task and compares its top activity's package with this app's
            // package; this expects the returned list to be non-empty.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ComponentName cn = tasks.get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            return currentPackageName != null && currentPackageName.equals(context.getPackageName());
        }

        private boolean hasGetTasksPermission(Context context) {
            PackageManager pm = context.getPackageManager();
            // 检查该权限是否已经获取
            int permission = pm.checkPermission(
                    Manifest.permission.GET_TASKS, context.getPackageName());
            // 权限是否已经 授权GET_TASKS
            if (permission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
    };

}
