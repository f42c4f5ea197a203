/*
 * Connects the chat SDK to the app by giving the EmChatHub base a ChatSdkModel, a notifier and an
 * event listener. Once initListeners registers that listener, a new message reaches the notifier
 * only while no screen is tracked through addActivity. A command message is rebroadcast as an
 * intent, and a receiver registered on first use shows it as a toast. The notifier skips silent
 * and muted chats, takes the sender's name from the local database or from an HTTP lookup that it
 * then stores, and posts a notification that opens ChatActivity. Contacts are cached in memory,
 * loaded lazily and dropped on a successful logout.
 */
package cn.landabex.houlai.activity.chat;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.landabex.houlai.common.utils.http.Initializer;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.emchat.hub.EmChatHub;
import cn.landabex.houlai.emchat.domain.User;
import cn.landabex.houlai.emchat.model.EmChatModel;
import cn.landabex.houlai.emchat.model.HXSDKModel;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.json.ReturnObject;
import cn.landabex.houlai.entity.json.user.UserRetInfo;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * The EBean annotation lets AndroidAnnotations generate an injectable subclass of this helper.
 */
@EBean
public class ChatHelper extends EmChatHub {

    /**
     * Log tag passed to every EMLog call in this file.
     */
    private static final String TAG = "DemoHXSDKHelper";

    // контакты в памяти
    private Map<String, User> contacts;

    /**
     * EMEventListener
     */
    protected EMEventListener eventListener = null;

    // Shows the toast of each command message; registered once, with the first one.
    private BroadcastReceiver cmdReceiver;

    /**
     * контекст для управления жизненным циклом
     */
    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * Hands the hub the same ChatSdkModel that getModel returns, typed as the base HXSDKModel.
     */
    @Override
    public HXSDKModel getSdkModel() {
        return getModel();
    }

    /**
     * The newest screen goes to index 0, and a screen already present is not added twice. While
     * the list holds any screen, the event listener sends no notification for new messages.
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    /**
     * Removing the last tracked screen lets new-message notifications resume. Removing a screen
     * that is not in the list changes nothing.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    protected void initOptions() {
        super.initOptions();
    }

    /**
     * The hub's own listeners are set up first, and then this class's event listener is
     * registered.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
        registerEventListener();
    }

    /**
     * Each call builds a fresh listener, keeps it in eventListener and registers it with the
     * EMChatManager singleton. Events other than new chat messages and command messages fall to
     * the default branch and are ignored.
     */
    protected void registerEventListener() {
        eventListener = new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                EMMessage message = null;
                switch (event.getEvent()) {
                    // For an ordinary message the notifier is called only when activities is
                    // empty. For example, with one chat screen added through addActivity, the
                    // message produces no notification here.
                    case EventNewMessage:
                        message = (EMMessage) event.getData();
                        EMLog.d(TAG, "receive the event : " + event.getEvent() + ",id : " + message.getMsgId());
                        // уведомлять только когда нет открытых Activity
                        if (activities.size() <= 0) {
                            EmChatHub.getInstance().getNotifier().onNewMessage(message);
                        }
                        break;
                    // A command message is not shown as a chat message. Its body is cast to
                    // CmdMessageBody, and its action string becomes the toast text.
                    case EventNewCMDMessage:
                        message = (EMMessage) event.getData();
                        EMLog.d(TAG, "receive the event : " + event.getEvent() + ",id : " + message.getMsgId());
                        EMLog.d(TAG, "收到透传消息");
                        CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
                        final String action = cmdMsgBody.action;

                        EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));

                        // The filter action must equal the action of the intent built below, or
                        // the receiver never sees the broadcast.
                        IntentFilter cmdFilter = new IntentFilter("easemob.demo.cmd.toast");
                        // Registered once, before the first send, so each broadcast below reaches
                        // one receiver.
                        if (cmdReceiver == null) {
                            cmdReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    // The toast uses appContext rather than the receiver's context
                                    // and shows whatever cmd_value holds.
                                    Toast.makeText(appContext, intent.getStringExtra("cmd_value"), Toast.LENGTH_SHORT).show();
                                }
                            };
                            appContext.registerReceiver(cmdReceiver, cmdFilter);
                        }
                        Intent broadcastIntent = new Intent("easemob.demo.cmd.toast");
                        // Concatenating with an empty string turns a null action into the text
                        // "null" rather than a null extra.
                        broadcastIntent.putExtra("cmd_value", "" + action);
                        // No permission is required, so any receiver registered for this action
                        // gets the broadcast.
                        appContext.sendBroadcast(broadcastIntent, null);

                        break;
                    default:
                        break;
                }
            }
        };
        EMChatManager.getInstance().registerEventListener(eventListener);
    }

    @Override
    protected HXSDKModel createModel() {
        // getModel and the notifier cast hxModel to ChatSdkModel; the cast holds because this
        // factory creates it.
        return new ChatSdkModel(appContext);
    }

    /**
     * The notifier is an anonymous EmChatModel that uses context, hxModel, notificationManager,
     * messageTemplates, fromUsers, the counters and the notify ids inherited from that base.
     */
    @Override
    public EmChatModel createNotifier() {
        return new EmChatModel() {

            // Fetched on the first sendNotification and reused afterwards. saveUserInfo runs only
            // after sendNotification, so the DAO is set by then.
            UserInfoDao userInfoDao;

            // Synchronized, so messages arriving on several threads pass through this notifier one
            // at a time. Silent messages stop here. Any other message is matched to its chat and
            // checked against the muted lists before the notification and the alert.
            @Override
            public synchronized void onNewMessage(final EMMessage message) {
                if (EMChatManager.getInstance().isSlientMessage(message)) {
                    return;
                }
                String chatUsename = null;
                List<String> notNotifyIds = null;
                // In a single chat the sender id names the chat and is checked against disabled
                // users. In any other chat type the recipient id is checked against disabled
                // groups.
                if (message.getChatType() == EMMessage.ChatType.Chat) {
                    chatUsename = message.getFrom();
                    notNotifyIds = ((ChatSdkModel) hxModel).getDisabledUsers();
                } else {
                    chatUsename = message.getTo();
                    notNotifyIds = ((ChatSdkModel) hxModel).getDisabledGroups();
                }

                // A null list means nothing is muted. The foreground flag passed on below only
                // decides which notification id showNotification posts under.
                if (notNotifyIds == null || !notNotifyIds.contains(chatUsename)) {
                    // если приложение работает в фоновом режиме
                    if (!EasyUtils.isAppRunningForeground(context)) {
                        EMLog.d(TAG, "app is running in backgroud");
                        sendNotification(message, false);
                    } else {
                        sendNotification(message, true);
                    }

                    // The alert plays right away, even when the sender's name is still being
                    // fetched and the notification comes later.
                    playAlert(message);
                }
            }

            // The sender id must be numeric, because Long.valueOf throws NumberFormatException for
            // anything else, and that exception leaves this method.
            @Override
            protected void sendNotification(final EMMessage message, final boolean foreground) {
                String from = message.getFrom();
                // get username
                if (userInfoDao == null) {
                    userInfoDao = DaoSessionManager.getInstance(context).getUserInfoDao();
                }
                // A cached row gives the name at once. A missing row starts a server lookup, and
                // its reply shows the notification and stores the user.
                UserInfo userInfo = userInfoDao.load(Long.valueOf(from));
                if (userInfo != null) {
                    String userName = userInfo.getUsername();
                    showNotification(message, foreground, userName);
                } else {
                    Initializer httpHelper = Initializer.getInstance();
                    RequestParams params = new RequestParams();
                    params.put("uid", from);
                    // Only onRequestComplete acts. The logout, extra-info, error and network
                    // callbacks are empty, so a failed lookup shows no notification for this
                    // message.
                    httpHelper.setCallback(new Initializer.RequestCallback() {
                        @Override
                        public void showLogout(String errorTip) {

                        }

                        @Override
                        public void onRequestComplete(String result, String tag, Object obj) {
                            try {
                                // Any failure while parsing is printed and dropped. The
                                // notification is shown before the user is saved, so a database
                                // error afterwards does not cancel it.
                                UserRetInfo retInfo = (UserRetInfo) JsonParser.parse(result, UserRetInfo.class);
                                String userName = retInfo.getUsername();
                                showNotification(message, foreground, userName);

                                saveUserInfo(retInfo);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void showExtraInfo(String extraMsg, ReturnObject retJson) {

                        }

                        @Override
                        public void showErrorInfo(String error) {

                        }

                        @Override
                        public void onNetWorkError(String error) {

                        }
                    });
                    // The request is tagged searchUserName and sends the sender id as uid.
                    httpHelper.getWithTag("https://api.chatapp.example/v1/account/username", params, context, "searchUserName");
                }
            }

            /**
             * записывает в базу данных информацию о пользователе , необходимую пользователям чата
             */
            private void saveUserInfo(UserRetInfo userRetInfo) {
                // Builds a fresh row keyed by the server id and fills it from the reply. It is
                // inserted when no row with that id exists; otherwise it overwrites the stored
                // one.
                UserInfo userInfo = new UserInfo();
                long uid = userRetInfo.getId();
                userInfo.setId(uid);
                userRetInfo.fillUserInfo(userInfo);
                UserInfo localUserInfo = userInfoDao.load(uid);
                if (localUserInfo == null) {
                    userInfoDao.insert(userInfo);
                } else {
                    userInfoDao.update(userInfo);
                }
            }

            // Builds the notification in stages. The ticker is the sender name plus a template
            // chosen by message type; the provider may then override it; an intent is chosen; and
            // a summary counts senders and messages.
            private void showNotification(final EMMessage message, final boolean foreground, String userName) {
                try {
                    String ticker = userName + " ";
                    switch (message.getType()) {
                        case TXT:
                            // messageTemplates is indexed 0 to 5 by message type and 6 for the
                            // summary. A type not listed leaves the ticker as the name followed by
                            // a space.
                            ticker += messageTemplates[0];
                            break;
                        case IMAGE:
                            ticker += messageTemplates[1];
                            break;
                        case VOICE:
                            ticker += messageTemplates[2];
                            break;
                        case LOCATION:
                            ticker += messageTemplates[3];
                            break;
                        case VIDEO:
                            ticker += messageTemplates[4];
                            break;
                        case FILE:
                            ticker += messageTemplates[5];
                            break;
                        default:
                            break;
                    }

                    // The default title is the application's label. A provider may replace the
                    // title and the ticker, and a null from it keeps the default.
                    String title = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
                    if (notificationInfoProvider != null) {
                        String customTicker = notificationInfoProvider.getDisplayedText(message);
                        String customTitle = notificationInfoProvider.getTitle(message);
                        if (customTicker != null) {
                            ticker = customTicker;
                        }
                        if (customTitle != null) {
                            title = customTitle;
                        }
                    }

                    // конструктор уведомлений

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(context.getApplicationInfo().icon)
                            .setWhen(System.currentTimeMillis()).setAutoCancel(true);

                    // собирать намерения

                    Intent msgIntent = createIntent(message, userName);

                    // When createIntent yields null, the app's launch intent for packageName is
                    // used instead.
                    if (msgIntent == null) {
                        msgIntent = context.getPackageManager().getLaunchIntentForPackage(
                                packageName);
                    }

                    // With a provider set, its launch intent replaces whatever was chosen above,
                    // even a non-null one.
                    if (notificationInfoProvider != null) {
                        msgIntent = notificationInfoProvider.getLaunchIntent(message);
                    }

                    // With FLAG_UPDATE_CURRENT, a later notification whose intent matches an
                    // earlier one under the same request code, notifyId, replaces that
                    // PendingIntent's extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            notifyId, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationCount++;
                    fromUsers.add(message.getFrom());
                    int fromUsersNum = fromUsers.size();
                    // With one entry in fromUsers the ticker itself is the summary. With 2 entries
                    // and notificationCount at 5, the first %1 in template 6 becomes 2 and then
                    // the first %2 becomes 5. The %2 pass also runs on a single-sender ticker.
                    String summaryBody = fromUsersNum == 1 ? ticker
                            : messageTemplates[6].replaceFirst("%1",
                            Integer.toString(fromUsersNum));

                    summaryBody = summaryBody.replaceFirst("%2",
                            Integer.toString(notificationCount));

                    // текст и иконка уведомления от слушателя
                    if (notificationInfoProvider != null) {
                        String customSummary = notificationInfoProvider.getLatestText(message, fromUsersNum, notificationCount);
                        if (customSummary != null) {
                            summaryBody = customSummary;
                        }
                        // An icon id of 0 from the provider keeps the application icon set above.
                        int smallIcon = notificationInfoProvider.getSmallIcon(message);
                        if (smallIcon != 0) {
                            notificationBuilder.setSmallIcon(smallIcon);
                        }
                    }

                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setTicker(ticker);
                    notificationBuilder.setContentText(summaryBody);
                    notificationBuilder.setContentIntent(pendingIntent);
                    Notification notification = notificationBuilder.build();

                    // Foreground and background notifications use separate ids. Each post replaces
                    // the earlier notification under the same id, so a new message updates the
                    // existing entry of its kind instead of adding another.
                    if (foreground) {
                        notificationManager.notify(
								foregroundNotifyId,
								notification);
                    } else {
                        notificationManager.notify(notifyId,
                                notification);
                    }

                } catch (Exception e) {
                    // Any failure here is printed and no notification is posted. This includes a
                    // NumberFormatException from createIntent when toEid is not numeric.
                    e.printStackTrace();
                }
            }

            // When getStringAttribute returns toEid, the intent opens ChatActivity with that id as
            // emotionId and TYPE_CLICK. When it throws EaseMobException, the intent uses
            // TYPE_CLICKNOEMOTION and the looked-up user name instead.
            public Intent createIntent(EMMessage message, String userName) {

                Intent mIntent = null;
                try {

                    String eid = message.getStringAttribute("toEid");
                    long tid = Long.valueOf(eid);
                    mIntent = ChatActivity_.intent(context).emotionId(tid).type(ChatActivity.TYPE_CLICK).pushFromUserName(message.getFrom()).get();
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        // In both branches the userId extra is added only for single chats.
                        mIntent.putExtra("userId", message.getFrom());
                    }
                } catch (EaseMobException e) {
                    mIntent = ChatActivity_.intent(context).type(ChatActivity.TYPE_CLICKNOEMOTION).pushFromUserName(message.getFrom()).localUserName(userName).get();
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        mIntent.putExtra("userId", message.getFrom());
                    }
                }
                return mIntent;
            }

        };
    }

    /**
     * Typed access to the model that supplies the muted lists and the stored contacts.
     */
    public ChatSdkModel getModel() {
        return (ChatSdkModel) hxModel;
    }

    /**
     * загрузка списка контактов на память, с наличия,непосредственно вернуться
     */
    public Map<String, User> getContacts() {
        // Loads only while a user is signed in and nothing is cached. With no current user and no
        // cache it returns null, and after setContacts(null) the next call reloads from the model.
        if (getCurrentUser() != null && contacts == null) {
            contacts = getModel().loadContacts();
        }
        return contacts;
    }

    /**
     * установить контакты в памяти
     */
    public void setContacts(Map<String, User> contactList) {
        contacts = contactList;
    }

    /**
     * Any active call is ended first, and a failure there is only printed, so logout goes ahead
     * regardless.
     */
    @Override
    public void logout(final EMCallBack callback) {
        endCall();

        super.logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                // On success the memory cache is dropped before the model's stored contacts are
                // cleared. The caller's callback may be null in all three paths.
                setContacts(null);
                getModel().clearContacts();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callback != null) {
                    callback.onError(error, errorMsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }

        });
    }

    /**
     * Wraps EMChatManager.endCall so that any exception is printed instead of thrown.
     */
    void endCall() {
        try {
            EMChatManager.getInstance().endCall();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
