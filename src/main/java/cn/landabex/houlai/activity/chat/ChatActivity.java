/*
 * Runs one chat screen between the local user and a partner, in one of two modes: an emotion
 * exchange, where both sides' emotion images and the partner's keyword sit in a collapsible header
 * above the message list, or a friend chat (TYPE_CLICKNOEMOTION) with no header. initViews sizes
 * the layout from the screen width and builds the popup menu and the scroll helper. It then either
 * has the emotion data at hand or fetches it, and refreshUIByData fills the header, opens the SDK
 * conversation through initEMChat and setUpView, and checks whether the exchange has expired. Sent
 * text, SDK events, EventBus messages and network callbacks all end in adapter reloads or mode
 * changes. Accepting a friend request rewrites the type and push fields and reruns initViews, so
 * one instance moves from exchange mode to friend mode.
 */
package cn.landabex.houlai.activity.chat;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.activity.SplashActivity_;
import cn.landabex.houlai.activity.emotion.EmotionDisplayActivity_;
import cn.landabex.houlai.activity.emotion.EmotionEditDisplayActivity_;
import cn.landabex.houlai.adapter.ChatMessageAdapter;
import cn.landabex.houlai.adapter.PopMenuAdapter;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.config.EmotionImageUtils;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.common.manager.ActivityStack;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.file.ImageSaver;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.utils.view.DensityUtils;
import cn.landabex.houlai.common.utils.view.DisplayOptionsUtils;
import cn.landabex.houlai.emotion.service.EmotionSearchService;
import cn.landabex.houlai.friend.FriendManager;
import cn.landabex.houlai.feed.FeedRequester;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.db.dao.ChatCountInfoDao;
import cn.landabex.houlai.db.dao.EmotionInfoDao;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.emchat.adapter.ExpressionPagerAdapter;
import cn.landabex.houlai.emchat.chat.EmojiHelper;
import cn.landabex.houlai.emchat.domain.ChatTextMessageBody;
import cn.landabex.houlai.emchat.hub.EmChatHub;
import cn.landabex.houlai.entity.db.ChatCountInfo;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.db.Friend;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.event.AddFriendConfirmMessage;
import cn.landabex.houlai.entity.event.NotifyAddFriendNewMessage;
import cn.landabex.houlai.entity.event.chat.LoadLocalChaEvent;
import cn.landabex.houlai.entity.event.chat.ScrollToBottomMessage;
import cn.landabex.houlai.entity.event.chat.ScrollToTopMessage;
import cn.landabex.houlai.entity.event.emotion.DeleteConversationMessage;
import cn.landabex.houlai.entity.json.ReturnObject;
import cn.landabex.houlai.entity.json.chat.JsonCheckDialogStateInfo;
import cn.landabex.houlai.entity.json.emotion.JsonSearchEmotionRetInfo;
import cn.landabex.houlai.entity.json.msg.MyMessageInfo;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

/**
 * Implements ListViewProvider so the adapter can reach mChatRecordList through getActureListView.
 * Implements EMEventListener so the SDK delivers message events to onEvent while the listener is
 * registered, which is from onResume until onStop.
 */
@EActivity(R.layout.activity_chat_main)
public class ChatActivity extends BaseActivity implements ChatMessageAdapter.ListViewProvider, EMEventListener {

    //首次创建对话，会生成默认消息
    public static final int TYPE_CREATE = 0;

    /**
     * TYPE_EDIT and TYPE_CLICK both start with the header collapsed. Only TYPE_CLICK loads the
     * emotion by emotionId from the local database in initViews.
     */
    public static final int TYPE_EDIT = 1;

    public static final int TYPE_CLICK = 4;

    //好友聊天，没有交换的情绪
    public static final int TYPE_CLICKNOEMOTION = 5;

    /**
     * Number of messages per page read from the local database, both when setUpView first fills
     * the conversation and on each load triggered by scrolling to the top. A page that returns
     * fewer than this ends paging.
     */
    private final int pagesize = 20;

    @ViewById(R.id.acceptButton)
    TextView mAcceptButton;

    /**
     * Renders the conversation bound in setUpView. Most changes on this screen are shown by
     * calling reloadAndScrollToBottom or refreshIfReady on it.
     */
    @Bean
    ChatMessageAdapter adapter;

    @ViewById(R.id.backButton)
    Button mBackButton;

    @ViewById(R.id.chatRecordList)
    ListView mChatRecordList;

    @ViewById(R.id.colorImage)
    ImageView mColorImage;

    @ViewById(R.id.emotionImage)
    ImageView mEmotionImage;

    /**
     * Fetches one emotion from the server when TYPE_CLICK finds no usable local copy. Its answer
     * comes back through onRequestComplete with the tag refreshSingle.
     */
    @Bean
    EmotionSearchService refreshController;

    @ViewById(R.id.extendImageButton)
    ImageButton mExtendImage;

    @ViewById(R.id.faceImage)
    ImageView mFaceImage;

    @ViewById(R.id.faceViewPager)
    ViewPager mFaceViewPager;

    @ViewById(R.id.imageContent)
    RelativeLayout mImageContent;

    @ViewById(R.id.inputEidt)
    EditText mInputEidt;

    @ViewById(R.id.lineImage)
    ImageView mLineImage;

    @ViewById(R.id.rightImage)
    ImageButton mRightImage;

    @ViewById(R.id.rightHideImage)
    View mRightHideImage;

    @ViewById(R.id.selfEmotionImage)
    ImageView mSelfEmotionImage;

    @ViewById(R.id.titleTv)
    TextView mTitleTv;

    @ViewById(R.id.keyWordTextView)
    TextView mKeywordTv;

    @ViewById(R.id.bottomContent)
    LinearLayout mBottomContent;

    @ViewById(R.id.addFriendContentView)
    RelativeLayout mAddFriendContentView;

    /**
     * Drives the collapsible header over the list. It is rebuilt on every initViews run, after the
     * previous helper's animation has been cancelled.
     */
    ChatScrollHelper chatScroller;

    /**
     * Set after the first send that records the chat-count analytics event, so later sends in this
     * instance skip the database lookup.
     */
    private boolean isSendedMessage;

    @AnimationRes
    Animation top_content_alpha_in;

    @AnimationRes
    Animation top_content_alpha_out;

    @ViewById(R.id.expireTip)
    View expireView;

    @Click(R.id.expireTip)
    public void onExpireTipClicked(View v) {
        hideExpireView();
    }

    private void showExpireView() {
        expireView.setVisibility(View.VISIBLE);
        expireView.startAnimation(top_content_alpha_in);
    }

    /**
     * Returns at once when the tip is already GONE, so repeated calls do not replay the fade-out.
     * The view is set to GONE only in onAnimationEnd, so it fades before it disappears. Each call
     * replaces the listener on the shared animation.
     */
    private void hideExpireView() {
        if (expireView.getVisibility() != View.GONE) {
            top_content_alpha_out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    expireView.setVisibility(View.GONE);
                }
            });

            expireView.startAnimation(top_content_alpha_out);
        }
    }


    /**
     * Menu anchored to mRightHideImage. initViews builds it with both chatPopMenu entries in
     * exchange mode and with only the second entry in friend mode.
     */
    ListPopupWindow listPopupWindow;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideExpireView();
            // Position 0 means "add friend" only when the menu shows both entries. In friend mode
            // the single remaining entry also sits at position 0, but it is the second resource
            // entry, so the type check sends it to reportUser.
            if (position == 0 && type != TYPE_CLICKNOEMOTION) {
                MobclickAgent.onEvent(ChatActivity.this, "click_add_friend");
                chatUserController.addUser(exchangeInfo.getUid(), exchangeInfo.getId(), ChatActivity.this);
            } else {
                // Long.valueOf expects toChatUsername to hold the partner's numeric id as text.
                // This holds in exchange mode, where the name is built from the exchange emotion's
                // uid.
                chatUserController.reportUser(Long.valueOf(toChatUsername), ChatActivity.this);
            }
            dismissMenu();
        }
    };

    /**
     * Created in initViews. onPause releases it whenever it is held.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Recreated on every initEMChat call. It binds emoji input to mInputEidt and also supplies new
     * message ids.
     */
    EmojiHelper chatUtil;

    @Extra
    EmotionInfo emotionInfo;

    @Extra
    long emotionId;

    @Extra
    String localUserName;

    /**
     * Push extras arrive as strings. When they are present, initViews parses them, and they take
     * precedence over type and emotionId. pushFromUserName sets the chat partner directly.
     */
    @Extra
    String pushEmotionId;
    @Extra
    String pushType;
    @Extra
    String pushFromUserName;
    @Extra
    String toUserName;
    @Extra
    int type;

    /**
     * The partner's emotion in an exchange. It is taken from emotionInfo's exchange emotion, and
     * its uid becomes toChatUsername.
     */
    EmotionInfo exchangeInfo;

    InputMethodManager manager;

    private int resendPos;

    /**
     * SDK conversation with toChatUsername. It is opened in setUpView only when the SDK is logged
     * in; refreshUIByData stops before its conversation checks when that is not the case.
     */
    private EMConversation conversation;

    View mHeadView;

    @Bean
    FeedRequester messageController;
    /**
     * The latest friend-request message from this partner, parsed in the NotifyAddFriendNewMessage
     * handler. onAcceptButtonClicked and the confirm callback read its id and sender.
     */
    MyMessageInfo mAddFriendInfo;

    @Bean
    FriendManager chatUserController;

    /**
     * The partner's chat id. It comes from pushFromUserName or from the exchange emotion's uid. It
     * names the SDK conversation and decides in onEvent which incoming messages belong to this
     * screen.
     */
    private String toChatUsername;
    UserInfo exchangeUserInfo;

    @Click(R.id.emotionImage)
    public void onEmotionImageClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        EmotionDisplayActivity_.intent(this).setEmotionInfo(exchangeInfo).start();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_state);
    }

    @Click(R.id.selfEmotionImage)
    public void onSelfEmotionImageClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        EmotionEditDisplayActivity_.intent(this).emotionInfo(emotionInfo).start();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_state);
    }

    @Click(R.id.acceptButton)
    public void onAcceptButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        MobclickAgent.onEvent(this, "click_confirm_friend");
        messageController.confirmFriend(mAddFriendInfo.getId(), 1, this);
        mAddFriendContentView.setVisibility(View.GONE);
    }

    @Click(R.id.faceImage)
    public void onFaceImageClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        // Toggles between the emoji pager and the soft keyboard, so only one covers the input
        // area. The face icon swaps with each state.
        if (mFaceViewPager.getVisibility() == View.VISIBLE) {
            mFaceViewPager.setVisibility(View.GONE);
            mFaceImage.setImageResource(R.drawable.emotion_chat_face_unpressed);
            mInputEidt.requestFocus();
            showSoftInputWindow(mInputEidt);
        } else {
            mFaceImage.setImageResource(R.drawable.emotion_chat_keybord_unpressed);
            mFaceViewPager.setVisibility(View.VISIBLE);
            hideSoftInputWindow(mInputEidt);
        }
    }

    @Click(R.id.chatSend)
    public void onChatSendClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        sendText(mInputEidt.getText().toString());
    }

    @Click(R.id.backButton)
    public void onBackButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        doFinish();
    }

    @Click(R.id.rightImage)
    public void onRightImageClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        showMenu();
    }

    @Click(R.id.extendImageButton)
    public void onExtendImageClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        chatScroller.scrollToBottom();
    }

    @Click(R.id.inputEidt)
    public void onInputEditClicked(View v) {
        // The reload and scroll run 200 ms later, after the tap has had time to raise the keyboard
        // and shrink the list.
        mInputEidt.postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.reloadAndScrollToBottom();
            }
        }, 200);
        if (mFaceViewPager.getVisibility() == View.VISIBLE) {
            mFaceViewPager.setVisibility(View.GONE);
        }
    }

    @TextChange(R.id.inputEidt)
    public void onTextChangedOnInputEidt(CharSequence text, TextView textView, int before, int start, int count) {
    }

    @FocusChange(R.id.inputEidt)
    public void onFocusChangedOnInputEidt(View v, boolean hasFocus) {
        // Gaining focus collapses the header first, then schedules the same delayed reload as a
        // tap.
        if (hasFocus) {
            chatScroller.collapseHeader();
            mInputEidt.postDelayed(new Runnable() {

                @Override
                public void run() {
                    adapter.reloadAndScrollToBottom();
                }
            }, 200);
        }
    }

    @EditorAction(R.id.inputEidt)
    boolean onEditorActionsOnInputEdit(TextView textview, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the IME send action is consumed. Returning false for other actions leaves them to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendText(mInputEidt.getText().toString());
            handled = true;
        }
        return handled;
    }

    /**
     * Sets up the whole screen and can run more than once: doAddfriendConfirmComplete calls it
     * again after switching to friend mode. For this reason it checks the EventBus registration
     * and cancels the old scroll helper's animation before replacing it.
     */
    @AfterViews
    public void initViews() {

        // Parses the push strings with Integer.valueOf. For example, a pushType of "5" sets
        // TYPE_CLICKNOEMOTION.
        if (!TextUtils.isEmpty(pushType)) {
            type = Integer.valueOf(pushType);
        }
        if (!TextUtils.isEmpty(pushEmotionId)) {
            emotionId = Integer.valueOf(pushEmotionId);
        }
        if (!TextUtils.isEmpty(pushFromUserName)) {
            toChatUsername = pushFromUserName;
        }

        try {
            // Cancels the system notification whose id is this emotion's id. It uses emotionId
            // when that is nonzero, and otherwise the id of the EmotionInfo extra. Failures are
            // only logged.
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (emotionId==0&&emotionInfo!=null) {
                notificationManager.cancel(emotionInfo.getId().intValue());
            }else {
                notificationManager.cancel((int) emotionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //程序运行时，从旧会话进入聊天，cancel已有会话
        try {
            EmChatHub.getInstance().getNotifier().cancelNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Makes the header square: its height equals the screen width, and the color strip is a
        // quarter of that. On a screen 1080 px wide this gives 1080 and 270.
        DisplayMetrics display = getResources().getDisplayMetrics();

        RelativeLayout.LayoutParams contentParma = (RelativeLayout.LayoutParams) mImageContent.getLayoutParams();
        contentParma.height = display.widthPixels;

        RelativeLayout.LayoutParams lpColor = (RelativeLayout.LayoutParams) mColorImage.getLayoutParams();
        lpColor.height = display.widthPixels / 4;

        mRightImage.setImageResource(R.drawable.emotion_chat_more_icon);
        mRightImage.setVisibility(View.VISIBLE);
        mRightHideImage.setVisibility(View.VISIBLE);

        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setWidth(DensityUtils.dip2px(this, 135));
        listPopupWindow.setVerticalOffset(DensityUtils.dip2px(this, 1));
        listPopupWindow.setHorizontalOffset(DensityUtils.dip2px(this, 15));
        listPopupWindow.setOnItemClickListener(onItemClickListener);

        String menuItems[] = ResourceUtils.getStringArray(this, R.array.chatPopMenu);
        // marginTop is the list's offset below the collapsed header: 3+33+37 = 73 dp in exchange
        // mode and 3+33+12 = 48 dp in friend mode. Friend mode also keeps only the second menu
        // entry.
        int marginTop = DensityUtils.dip2px(this, 3 + 33 + 37);
        if (type == TYPE_CLICKNOEMOTION) {
            marginTop = DensityUtils.dip2px(this, 3 + 33 + 12);
            menuItems = new String[]{menuItems[1]};
        }
        PopMenuAdapter menuAdapter = new PopMenuAdapter(this, R.layout.popmenu_item, menuItems);
        listPopupWindow.setAdapter(menuAdapter);

        RelativeLayout.LayoutParams recordParma = (RelativeLayout.LayoutParams) mChatRecordList.getLayoutParams();
        recordParma.topMargin = marginTop;
        if (chatScroller != null) {
            chatScroller.cancelAnimation();
        }
        // The helper receives the collapsible distance, width - marginTop. For example, a
        // marginTop of 219 px on a screen 1080 px wide gives 861 px.
        chatScroller = new ChatScrollHelper(this, mChatRecordList, adapter, mImageContent, display.widthPixels - marginTop, marginTop);
        // The check is needed because initViews can run again, and EventBus rejects a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

        // In these modes the header starts collapsed. A negative top margin of height - marginTop
        // pushes it up so that only marginTop of it stays visible; with 1080 and 219, 861 px sit
        // above the screen.
        if (type == TYPE_EDIT || type == TYPE_CLICK) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageContent.getLayoutParams();
            params.topMargin = -(params.height - marginTop);
            mImageContent.setLayoutParams(params);
            chatScroller.removeHeader();
            shrinkTopImage();
        } else if (type == TYPE_CLICKNOEMOTION) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageContent.getLayoutParams();
            params.topMargin = -(params.height - marginTop);
            mImageContent.setLayoutParams(params);
            mImageContent.setVisibility(View.GONE);
            chatScroller.removeHeader();
            chatScroller.removeListeners();
            mChatRecordList.setOnScrollListener(new ChatScrollListener());
            mChatRecordList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    mFaceViewPager.setVisibility(View.GONE);
                    return false;
                }
            });
            shrinkTopImage(false);
        }

        if (type != TYPE_CLICKNOEMOTION) {
            MobclickAgent.onEvent(this, "in_chat_notfriend");
        }

        //初始化userinfo
        if (UserSession.getInstance().userInfo == null) {
            UserSession.getInstance();
            UserSession.load(this);
        }

        // TYPE_CLICK reads the emotion and its partner from the database. When the emotion or its
        // exchange id is missing, it keeps a placeholder carrying only the id and waits for
        // refreshSingle; that callback calls refreshUIByData.
        if (type == TYPE_CLICK) {
            XApplication.chatHelper.clearNotifications();
            EmotionInfoDao infoDao = DaoSessionManager.getInstance(this.getApplicationContext()).getEmotionInfoDao();
            emotionInfo = infoDao.load(emotionId);
            if (emotionInfo == null || emotionInfo.getExchange() == null) {
                emotionInfo = new EmotionInfo();
                emotionInfo.setId(emotionId);
                refreshController.refreshSingle(emotionId, UserSession.getInstance().userInfo.getId(), this);
            } else {
                exchangeInfo = infoDao.load(emotionInfo.getExchange());
                emotionInfo.setExchangeEmotion(exchangeInfo);
                refreshUIByData();
            }
        } else {
            refreshUIByData();
        }
    }

    @UiThread
    public void refreshUIByData() {
        if (type != TYPE_CLICKNOEMOTION) {
            exchangeInfo = emotionInfo.getExchangeEmotion();
            if (exchangeInfo == null) {
                showToastMessage("交换的情绪不存在.");
                deleteConversation();
                doFinish();
                return;
            }
            UserInfoDao infoDao = DaoSessionManager.getInstance(this.getApplicationContext()).getUserInfoDao();
            exchangeUserInfo = infoDao.load(exchangeInfo.getUid());
            if (exchangeUserInfo != null) {
                exchangeInfo.setUserInfo(exchangeUserInfo);
            }
            // toChatUsername must be set before initEMChat below, which opens the conversation by
            // this name. It comes from the emotion, so a partner missing locally still has a chat.
            toChatUsername = exchangeInfo.getUid() + "";
            loadImage(emotionInfo, mSelfEmotionImage);
            loadImage(exchangeInfo, mEmotionImage);
            mKeywordTv.setText(exchangeInfo.getKeyword());
            // The title stays blank when the partner's user row is not stored locally.
            mTitleTv.setText(exchangeUserInfo != null ? exchangeUserInfo.getUsername() : "");
        } else {
            mTitleTv.setText(localUserName);
        }

        initEMChat();
        // When the SDK is not logged in, setUpView has already sent the user to the splash screen
        // and left conversation unset, so none of the steps below may run.
        if (!EMChat.getInstance().isLoggedIn()) {
            return;
        }

        // A new exchange seeds the conversation with the two emotion texts and shows the expiry
        // tip.
        if (type == TYPE_CREATE) {
            createDefaultMessage();
            showExpireView();
        }

        if (type != TYPE_CLICKNOEMOTION) {
            // With no messages, the server decides whether the exchange is still active. With
            // messages, the time of the last message is checked locally first, and only an expired
            // time is confirmed through checkDialog. Its callback leads back to
            // checkConversationState.
            if (type != TYPE_CREATE) {
                //从会话窗口进来的时候，有可能用户查询锁屏消息到聊天窗口之间，时间过期，此时检查会话状态.
                if (conversation.getMsgCount() == 0) {
                    chatUserController.checkDialog(emotionInfo.getId(), this);
                } else {
                    long curMsgTime = conversation.getLastMessage().getMsgTime();
                    boolean isExpired = chatUserController.isExpired(curMsgTime);
                    if (isExpired) {
                        chatUserController.checkDialog(emotionInfo.getId(), this);
                    } else {
                        checkConversationState(isExpired);
                    }
                }
            }
        }
    }

    @UiThread
    public void checkConversationState(boolean isExpired) {
        if (isExpired) {
            showExpiredDialog();
        } else {
            chatUserController.updateDialog(emotionInfo.getId(), this);
        }
    }

    public void showExpiredDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton(getResources().getString(R.string.emotion_picture_item_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteConversation();
                    }
                }).setMessage(getResources().getString(R.string.chat_tip)).setTitle(getResources().getString(R.string.emotion_stepTwo_refuseTitle))
                .create();
        // The dialog cannot be cancelled, so its single button is the only way out. The button
        // deletes the conversation and closes the screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Removes the SDK conversation for toChatUsername, then posts DeleteConversationMessage with
     * the emotion id so other screens can drop it, and finishes. An SDK failure is only logged, so
     * the event and the finish still happen.
     */
    private void deleteConversation() {
        //remove local info
        try {
            EMChatManager.getInstance().deleteConversation(toChatUsername, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //update prev ui
        DeleteConversationMessage event = new DeleteConversationMessage();
        event.emotionId = this.emotionInfo.getId();
        EventBus.getDefault().post(event);
        this.finish();
    }

    private void createDefaultMessage() {
        // Seeds only an empty conversation, so reopening a new chat does not add the pair twice.
        // Both messages are imported into the SDK store and added in order: own emotion text
        // first, then the partner's. A failure is logged, and the list still reloads.
        if (this.conversation.getAllMessages().size() <= 0) {
            try {
                exchangeInfo = emotionInfo.getExchangeEmotion();
                EMMessage myMessage = this.createSentTextMsg(emotionInfo.getContent());
                EMChatManager.getInstance().importMessage(myMessage, false);
                EMMessage receivedMessage = this.createReceivedTextMsg(exchangeInfo.getContent());
                EMChatManager.getInstance().importMessage(receivedMessage, false);
                this.conversation.addMessage(myMessage);
                this.conversation.addMessage(receivedMessage);
                EMChatManager.getInstance().saveMessage(receivedMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.adapter.reloadAndScrollToBottom();
        }
    }

    private void loadImage(EmotionInfo emotion, ImageView view) {
        // Looks for the image in three places in order: a bundled resource (an id above 0), then a
        // file of the same name under AppConfig.EMOTION_IMAGE_DIR, and otherwise a download by
        // ImageLoader with the default display options.
        int id = EmotionImageUtils.getResId(this, emotion.getImage());
        if (id > 0) {
            view.setImageBitmap(DisplayOptionsUtils.decodeResource(getResources(), id));
        } else {
            String imagePath = AppConfig.EMOTION_IMAGE_DIR + emotion.getImage();
            File file = new File(imagePath);
            if (file.exists()) {
                try {
                    view.setImageBitmap(ImageSaver.loadBitmap(imagePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ImageLoader.getInstance()
                        .displayImage("http://img.example/" + emotion.getImage(), view,
                                DisplayOptionsUtils.getDefaultOptions());
            }
        }
    }

    @SupposeBackground
    @Override
    public void onRequestComplete(String response, String requestTag, Object obj) {
        super.onRequestComplete(response, requestTag);
        if ("addUser".equals(requestTag)) {
            onRequestAddUserComplete();
        } else if ("reportUser".equals(requestTag)) {
            showToastMessage("举报成功.");
        } else if ("refreshSingle".equals(requestTag)) {
            // Merges the server answer into emotionInfo, then lets refreshUIByData finish the
            // setup that TYPE_CLICK postponed.
            JsonSearchEmotionRetInfo refreshData = (JsonSearchEmotionRetInfo) JsonParser.parse(response, JsonSearchEmotionRetInfo.class);
            refreshController.parseSearchResult(refreshData, this.getApplicationContext(), emotionInfo, true);
            refreshUIByData();
        } else if ("confirm".equals(requestTag)) {
            doAddfriendConfirmComplete("添加好友" + mAddFriendInfo.getSender().getUsername() + "成功");
        } else if ("checkDialog".equals(requestTag)) {
            JsonCheckDialogStateInfo state = (JsonCheckDialogStateInfo) JsonParser.parse(response, JsonCheckDialogStateInfo.class);
            // A response that fails to parse is ignored. Otherwise an inactive dialog is treated
            // as expired.
            if (state != null) {
                checkConversationState(!state.isActive());
            }
        }
    }

    @Override
    public void showExtraInfo(String errMsg, ReturnObject info) {
        // Status 3000 with NO_FOUND_EMOTION_ON_FRIEND_REQUEST in the JSON message gets its own
        // friend-request error text. Every other error shows errMsg as it is.
        if (info != null && info.getStatus() == 3000 && info.getJsonMessage() != null
                && info.getJsonMessage().contains("NO_FOUND_EMOTION_ON_FRIEND_REQUEST")) {
            showErrorInfo("申请添加好友失败，对方情绪已删除.");
        } else {
            showErrorInfo(errMsg);
        }
    }

    @UiThread
    public void doAddfriendConfirmComplete(String toastMsg) {
        showToastMessage(toastMsg);
        mAddFriendContentView.setVisibility(View.GONE);
        // These fields are set before initViews runs again because initViews reads them.
        // pushType is cleared so a push's type does not replace the friend-chat type.
        // pushFromUserName becomes the current partner, so toChatUsername keeps its value.
        // localUserName becomes the title shown for a friend chat.
        type = TYPE_CLICKNOEMOTION;
        pushType = null;
        pushFromUserName = toChatUsername;
        localUserName = mAddFriendInfo.getSender().getUsername();
        //添加到好友列表
        Friend userForDB = new Friend();
        userForDB.setFromUId(UserSession.getInstance().userInfo.getId());
        userForDB.setToUId(mAddFriendInfo.getSender().getId());
        chatUserController.saveFriend(userForDB, mAddFriendInfo.getData().getId(), this);

        AddFriendConfirmMessage event = new AddFriendConfirmMessage();
        event.emotionId = emotionInfo.getId();
        EventBus.getDefault().post(event);

        // Rebuilding with the new type removes the header, cuts the menu to a single entry and
        // reopens the conversation under the same partner name.
        initViews();
        shrinkTopImage(false);
    }

    /**
     * Collapses the header and keeps the expand button visible so the header can be reopened.
     */
    @UiThread
    public void shrinkTopImage() {
        shrinkTopImage(true);
    }

    @UiThread
    public void shrinkTopImage(boolean animate) {
        if (animate)
            mExtendImage.setVisibility(View.VISIBLE);
        else
            mExtendImage.setVisibility(View.GONE);
        chatScroller.removeHeader();
    }

    @UiThread
    public void expendTopImage() {
        mExtendImage.setVisibility(View.GONE);
        clearEditFocus();
    }

    private void clearEditFocus() {
        hideSoftInputWindow(mInputEidt);
        mInputEidt.clearFocus();
        // Hands focus to mBottomContent after it is cleared from the input field.
        mBottomContent.requestFocus();
    }

    public void showMenu() {
        // Toggles the menu. The vertical offset is set again on each opening, 26 dp while the
        // expand button shows and 1 dp otherwise, because that button comes and goes.
        if (listPopupWindow.isShowing()) {
            dismissMenu();
        } else {
            if (mExtendImage.getVisibility() == View.VISIBLE)
                listPopupWindow.setVerticalOffset(DensityUtils.dip2px(this, 26));
            else
                listPopupWindow.setVerticalOffset(DensityUtils.dip2px(this, 1));
            listPopupWindow.setAnchorView(mRightHideImage);
            listPopupWindow.show();
        }
    }

    public void dismissMenu() {
        if (listPopupWindow.isShowing()) {
            listPopupWindow.dismiss();
        }
    }

    public void doFinish() {
        // Starts the main screen when it is not in the activity stack, so closing the chat leaves
        // a screen to return to.
        if (ActivityStack.getInstance().getActivity(MainActivity_.class) == null) {
            MainActivity_.intent(this).start();
        }
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.out_state, R.anim.out_to_right);
    }

    /**
     * EventBus delivers these scroll messages on the main thread. Top collapses the header, and
     * bottom hides the expand button and drops input focus.
     */
    public void onEventMainThread(ScrollToTopMessage event) {
        shrinkTopImage();
    }

    public void onEventMainThread(ScrollToBottomMessage event) {
        expendTopImage();
    }

    public void onEventMainThread(EmotionInfo info) {
        // Keeps keyword and content in step with edits to the same emotion posted elsewhere.
        // Events for other ids are ignored.
        if (this.emotionInfo != null && this.emotionInfo.getId().equals(info.getId())) {
            this.emotionInfo.setKeyword(info.getKeyword());
            this.emotionInfo.setContent(info.getContent());
        }
    }

    public void onEventMainThread(NotifyAddFriendNewMessage event) {
        // Acts only on messages whose sender is the current partner. Type 1 is an incoming request
        // and shows the accept banner. Type 5 means the partner accepted, which switches this
        // screen to friend mode.
        mAddFriendInfo = (MyMessageInfo) JsonParser.parse(event.message, MyMessageInfo.class);
        if (mAddFriendInfo != null) {
            if (mAddFriendInfo.getSender().getId().equals(Long.valueOf(toChatUsername))) {
                if (mAddFriendInfo.getType() == 1) {
                    mAddFriendContentView.setVisibility(View.VISIBLE);
                } else if (mAddFriendInfo.getType() == 5) {
                    doAddfriendConfirmComplete("对方已同意您的好友申请.");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so a destroyed screen no longer receives
        // EventBus events.
        EventBus.getDefault().unregister(this);
    }

    @UiThread
    public void onRequestAddUserComplete() {
        showToastMessage("申请添加好友成功，请等待对方确认.");
    }

    ///////////////////////////////emchatEmotionLogic///////////////////////////////

    public void initEMChat() {

        // Binds emoji input to the text field with an emoji count of 35 and builds a two-page
        // pager. setUpView then opens the conversation.
        chatUtil = new EmojiHelper(this);
        chatUtil.bindEditText(mInputEidt);
        chatUtil.setEmojiCount(35);

        List<View> views = new ArrayList<>();
        View gv1 = chatUtil.createEmojiPage(1);
        View gv2 = chatUtil.createEmojiPage(2);
        views.add(gv1);
        views.add(gv2);
        mFaceViewPager.setAdapter(new ExpressionPagerAdapter(views));

        setUpView();
    }

    private void setUpView() {
        // Without an SDK login, this finishes every activity, restarts from the splash screen and
        // leaves conversation unset.
        if (!EMChat.getInstance().isLoggedIn()) {
            ActivityStack.getInstance().finishAll();
            SplashActivity_.intent(ChatActivity.this).start();
        } else {

            // 获取当前conversation对象
            conversation = EMChatManager.getInstance().getConversation(toChatUsername);
            // 把此会话的未读数置为0
            conversation.resetUnreadMsgCount();

            // 初始化db时，每个conversation加载数目是getChatOptions().getNumberOfMessagesLoaded
            // 这个数目如果比用户期望进入会话界面时显示的个数不一样，就多加载一些
            final List<EMMessage> msgs = conversation.getAllMessages();
            // Fills memory up to one page. For example, with 5 messages loaded out of 50 stored,
            // it loads 20 more before the first loaded id. When nothing is loaded yet, the id
            // passed is null.
            int msgCount = msgs != null ? msgs.size() : 0;
            if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
                String msgId = null;
                if (msgs != null && msgs.size() > 0) {
                    msgId = msgs.get(0).getMsgId();
                }
                conversation.loadMoreMsgFromDB(msgId, pagesize);
            }

            // The adapter is bound to the same partner name. The scroll helper gets the adapter
            // and a paging scroll listener. The touch listener closes the keyboard and emoji pager
            // and returns false so that scrolling continues.
            adapter.bindConversation(toChatUsername);
            adapter.setListViewProvider(this);
            mChatRecordList.setAdapter(adapter);
            chatScroller.setAdapter(adapter);
            chatScroller.setScrollListener(new ChatScrollListener());
            adapter.reloadAndScrollToBottom();
            chatScroller.setTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    mFaceViewPager.setVisibility(View.GONE);
                    return false;
                }
            });
            // An optional forward_msg_id extra resends a stored text message to this partner.
            // Other message types are ignored.
            String forwardMsgId = this.getIntent().getStringExtra("forward_msg_id");
            if (forwardMsgId != null) {
                forwardMessage(forwardMsgId);
            }
        }
    }

    protected void forwardMessage(String forward_msg_id) {
        EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
            case TXT:
                String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
                // 发送消息
                sendText(content);

                break;

            default:
                break;
        }
    }

    private void sendText(String content) {
        // Empty input is ignored; text made only of spaces still passes this check and is sent.
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            ChatTextMessageBody txtBody = new ChatTextMessageBody(content);
            // 设置消息body
            message.addBody(txtBody);
            // 设置接收人
            message.setReceipt(toChatUsername);
            // In exchange mode, the body carries the partner's emotion id, and the attributes
            // carry the local emotion as fromEid and the partner's as toEid.
            if (emotionInfo != null) {
                txtBody.setToEmotionId(exchangeInfo.getId());
                message.setAttribute("fromEid", emotionInfo.getId() + "");
                message.setAttribute("toEid", exchangeInfo.getId() + "");
            }
            // 把messgage加到conversation中
            conversation.addMessage(message);
            // 通知adapter有消息变动，adapter会根据加入的这条message显示消息和调用sdk的发送方法
            adapter.reloadAndScrollToBottom();
            mInputEidt.setText("");
            setResult(RESULT_OK);
            //for umeng count
            if (!isSendedMessage) {
                ChatCountInfoDao countDao = DaoSessionManager.getInstance(this).getChatCountInfoDao();
                ChatCountInfo countSq = countDao.load(UserSession.getInstance().userInfo.getId());
                if (countSq == null || chatUserController.isExpired(countSq.getLastTime().getTime())) {
                    MobclickAgent.onEvent(this, "user_im_chat");
                    if (countSq == null) {
                        countSq = new ChatCountInfo();
                        countSq.setUId(UserSession.getInstance().userInfo.getId());
                    }
                    countSq.setLastTime(new Date());
                    countDao.insertOrReplace(countSq);
                    isSendedMessage = true;
                }
            }
        }
    }

    // 目前没用到
    private void addTextMessageToLocalDb(String content) {
        if (content.length() > 0) {

            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody textbody = new TextMessageBody(content);
            // 设置消息body
            message.addBody(textbody);
            // 设置接收人
            message.setReceipt(toChatUsername);
            message.status = EMMessage.Status.SUCCESS;
            message.setMsgId(chatUtil.newMsgId());
            // 把messgage加到conversation中
            conversation.addMessage(message);
            saveToEMDb(message);
            // 通知adapter有消息变动
            adapter.reloadAndScrollToBottom();
            mInputEidt.setText("");
            setResult(RESULT_OK);
        }
    }

    // 可以用于测试
    private void receiveText(String content) {
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody textbody = new TextMessageBody(content);
            // 设置消息body
            message.addBody(textbody);
            // 设置接收人
            message.setReceipt(UserSession.getInstance().userInfo.getUsername());
            message.setFrom(toChatUsername);
            message.setTo(UserSession.getInstance().userInfo.getUsername());
            message.setDelivered(true);
            message.setListened(true);
            message.setAcked(true);
            message.direct = EMMessage.Direct.RECEIVE;
            // 把messgage加到conversation中
            conversation.addMessage(message);
            saveToEMDb(message);
            // 通知adapter有消息变动，adapter会根据加入的这条message显示消息和调用sdk的发送方法
            adapter.reloadAndScrollToBottom();
            mInputEidt.setText("");
            setResult(RESULT_OK);
        }
    }

    /**
     * Builds the local side's seed message, stamped with the current time. createReceivedTextMsg
     * mirrors the fromEid/toEid pair, so each side's message names its own emotion as fromEid.
     */
    private EMMessage createSentTextMsg(String text) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        msg.addBody(new TextMessageBody(text));
        msg.setTo(toChatUsername);
        msg.setFrom(UserSession.getInstance().userInfo.getId() + "");
        if (emotionInfo != null) {
            msg.setAttribute("fromEid", emotionInfo.getId() + "");
            msg.setAttribute("toEid", exchangeInfo.getId() + "");
        }
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    private EMMessage createReceivedTextMsg(String text) {
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        msg.addBody(new TextMessageBody(text));
        msg.setFrom(toChatUsername);
        msg.setTo(UserSession.getInstance().userInfo.getId() + "");
        if (exchangeInfo != null) {
            msg.setAttribute("fromEid", exchangeInfo.getId() + "");
            msg.setAttribute("toEid", emotionInfo.getId() + "");
        }
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    public void saveToEMDb(EMMessage msg) {
        Class conversationMgr;
        Method method;

        // 保存到conversation中去
        try {
            // Finds the SDK's EMConversationManager singleton by class name and invokes its
            // declared saveMessage method. The parameter types are taken from the first declared
            // addMessage method. Any reflection failure is only logged.
            conversationMgr = Class.forName("com.easemob.chat.EMConversationManager");

            Method mgrGetInstance = conversationMgr.getMethod("getInstance");

            Object obj = mgrGetInstance.invoke(null);

            method = conversationMgr.getDeclaredMethod("saveMessage", getParamTypes(conversationMgr, "addMessage"));
            method.invoke(obj, msg);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // 返回clazz中第一个名为methodName的方法的参数类型，找不到时返回null
    public Class[] getParamTypes(Class clazz, String methodName) {
        // getDeclaredMethods returns methods in no fixed order, so with overloads the "first"
        // match is whichever one the runtime lists first.
        Class[] paramsType = null;

        Method methods[] = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) {
                paramsType = methods[i].getParameterTypes();
                break;
            }
        }
        return paramsType;
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: { // 接收文本、语音或图片消息
                // 新消息，如果该消息是该窗口的，则应该已读，否则应该是未读然后提醒
                // 先要根据是否是本窗口的消息来区别处理
                EMMessage message = (EMMessage) event.getData();
                if (message.getFrom().equals(toChatUsername)) {
                    refreshUIWithNewMessage();
                    EmChatHub.getInstance().getNotifier().handleCurrentChatMessage(message);
                } else {
                    EmChatHub.getInstance().getNotifier().notifyNewMessage(message);
                }
                break;
            }
            // Delivery receipts, read receipts and offline batches only refresh the list, without
            // scrolling it.
            case EventDeliveryAck: { // 接收送达回执
                refreshUI();
                break;
            }
            case EventReadAck: { // 接收已读回执
                refreshUI();
                break;
            }
            case EventOfflineMessage: {
                refreshUI();
                break;
            }

            default:
                break;
        }
    }

    private void refreshUIWithNewMessage() {
        runOnUiThread(new Runnable() {

            public void run() {
                adapter.reloadAndScrollToBottom();

            }
        });
    }

    private void refreshUI() {
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.refreshIfReady();
            }
        });
    }

    @Override
    public void onResume() {
        Log.i("ChatActivity", "onResume");
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());

        // Refreshes the list, then registers for the four message events. The registration pairs
        // with the one removed in onStop, so events arrive only while the screen is in the
        // foreground.
        adapter.refreshIfReady();

        ((ChatHelper) ChatHelper.getInstance()).addActivity(this);

        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck, EMNotifierEvent.Event.EventOfflineMessage});

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent for the same userId is delivered normally. Any other intent, including one
        // arriving while toChatUsername is still null, closes this screen and starts a new one
        // with that intent.
        if (toChatUsername != null && toChatUsername.equals(intent.getStringExtra("userId"))) {
            super.onNewIntent(intent);
        } else {
            // 点击notification bar进入聊天页面，保证只有一个聊天页面
            finish();
            startActivity(intent);
        }

    }

    @Override
    protected void onStop() {
        Log.i("ChatActivity", "onStop");
        // unregister this event listener when this activity enters the
        // background
        EMChatManager.getInstance().unregisterEventListener(this);

        ((ChatHelper) ChatHelper.getInstance()).removeActivity(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 7 from a child screen closes this screen with RESULT_OK. Otherwise, request 3
        // handles per-message actions, where result 2 deletes the message at the returned
        // position.
        if (resultCode == 7) {
            setResult(RESULT_OK);
            this.finish();
        } else {
            if (requestCode == 3) {
                switch (resultCode) {
                    case 1:
                        adapter.getMessageAt(data.getIntExtra("position", -1));
                        break;
                    case 2: // 删除消息
                        EMMessage deleteMsg = adapter.getMessageAt(data.getIntExtra("position", -1));

                        conversation.removeMessage(deleteMsg.getMsgId());
                        // Reloads at the position before the deleted one. For example, position 4
                        // reloads at 3; without the extra, the default is the adapter count, which
                        // lands on count - 1.
                        adapter.reloadAndScrollTo(data.getIntExtra("position", adapter.getCount()) - 1);
                        break;
                    default:
                        break;
                }
            }
            // With RESULT_OK, request 2 clears the conversation and request 25 blacklists the
            // sender of the message at the returned position. Requests 5, 6, 7, 8, 10 and 14
            // resend the message at the returned position. Every other request refreshes the list.
            if (resultCode == RESULT_OK) {
                if (requestCode == 2) {
                    // 清空会话
                    EMChatManager.getInstance().clearConversation(toChatUsername);
                    adapter.refreshIfReady();
                } else if (requestCode != 5
                        && requestCode != 6
                        && requestCode != 7
                        && requestCode != 8
                        && requestCode != 14
                        && requestCode != 10)
                {
                    if (requestCode == 25) {
                        addUserToBlacklist(adapter.getMessageAt(data.getIntExtra("position", -1)).getFrom());
                    }

                    else {
                        if (conversation.getMsgCount() > 0) {
                            adapter.refreshIfReady();
                            setResult(RESULT_OK);
                        } else if (requestCode == 21) {

                            adapter.refreshIfReady();
                        }
                    }
                } else {
                    resendPos = data.getIntExtra("position", 0);
                    resendMessage();
                }
            }
        }
    }

    /**
     * 把resendPos处的消息置为待发送状态并刷新
     */
    private void resendMessage() {
        // resendPos indexes the conversation's in-memory message list, and the list is reloaded
        // positioned on that message.
        EMMessage msg = conversation.getMessage(resendPos);
        msg.status = EMMessage.Status.CREATE;
        adapter.reloadAndScrollTo(resendPos);
    }

    /**
     * 把user加入到黑名单
     */
    private void addUserToBlacklist(final String username) {
        // The blocking SDK call runs on a worker thread while a progress dialog is shown that
        // outside touches cannot close. Success and failure both return to the UI thread to
        // dismiss the dialog and show a toast.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.Is_moved_into_blacklist));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().addUserToBlackList(username, false);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.Move_into_blacklist_success, Toast.LENGTH_LONG).show();

                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.Move_into_blacklist_failure, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    public void recyleBitmap() {
        // Clears both header images. Any exception is logged and not rethrown.
        try {
            mSelfEmotionImage.setImageDrawable(null);
            mEmotionImage.setImageDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // /////////////////////////////////////emchatUtil////////////////////////////
    private void hideKeyboard() {
        // Nothing is hidden when no view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // Skips the call when the window's soft input mode is set to hidden.
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public ListView getActureListView() {
        // Gives the adapter the message list view.
        return mChatRecordList;
    }

    /**
     * Paging state. isloading blocks a second load while one runs. haveMoreData turns false after
     * an empty or short page, and nothing in this class sets it back to true.
     */
    private boolean haveMoreData = true;
    private boolean isloading;

    @ViewById(R.id.pb_load_more)
    ProgressBar loadmorePB;

    public void onEventMainThread(LoadLocalChaEvent event) {
        // A page shorter than pagesize ends paging; for example, 13 messages out of 20 is the last
        // page. The list reloads positioned at index size - 1, the newest of the messages just
        // added above, so the reader keeps their place.
        List<EMMessage> mesgs = event.getMessages();
        if (mesgs == null || mesgs.size() == 0) {
            haveMoreData = false;
        } else {
            if (mesgs.size() > 0) {
                adapter.reloadAndScrollTo(mesgs.size() - 1);
                loadmorePB.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadmorePB.setVisibility(View.GONE);
                    }
                }, 300);
            }
            if (mesgs.size() != pagesize)
                haveMoreData = false;
        }
        loadmorePB.setVisibility(View.GONE);
        isloading = false;
    }

    /**
     * Waits 300 ms, then loads the page before the first in-memory message and reports it through
     * LoadLocalChaEvent. On any exception it posts an event with no messages, which the handler
     * treats as the end of the history.
     */
    class LoadMoreMessagesTask extends Thread {

        public LoadMoreMessagesTask() {
        }

        @Override
        public void run() {
            // 获取更多messges，调用此方法的时候从db获取的messages
            // sdk会自动存入到此conversation中
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
            }
            EMMessage firstMsg = conversation.getAllMessages().get(0);
            try {
                List<EMMessage> mesgs = conversation.loadMoreMsgFromDB(firstMsg.getMsgId(), pagesize);
                LoadLocalChaEvent event = new LoadLocalChaEvent();
                event.setMessages(mesgs);
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                LoadLocalChaEvent event = new LoadLocalChaEvent();
                EventBus.getDefault().post(event);
            }
        }
    }

    private class ChatScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Starts a load when scrolling stops with the first row visible, no load
                    // running, more data possible and a non-empty conversation. isloading is set
                    // before the thread starts, so a second idle event cannot start another load.
                    if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                        List<EMMessage> messages = conversation.getAllMessages();
                        if (messages.size() > 0) {
                            isloading = true;
                            loadmorePB.setVisibility(View.VISIBLE);
                            new LoadMoreMessagesTask().start();
                        }
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:

                    break;
                case SCROLL_STATE_FLING:

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
