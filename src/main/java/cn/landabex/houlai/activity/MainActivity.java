package cn.landabex.houlai.activity;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.chat.ChatHelper;
import cn.landabex.houlai.activity.emotion.EmotionCreateStepOneActivity_;
import cn.landabex.houlai.activity.emotion.EmotionListFragment;
import cn.landabex.houlai.activity.emotion.EmotionListFragment_;
import cn.landabex.houlai.activity.msg.FriendListFragment;
import cn.landabex.houlai.activity.msg.FriendListFragment_;
import cn.landabex.houlai.activity.msg.MessageListActivity_;
import cn.landabex.houlai.activity.user.LoginActivity_;
import cn.landabex.houlai.activity.user.LoginRegisterActivity;
import cn.landabex.houlai.activity.user.LoginRegisterActivity_;
import cn.landabex.houlai.activity.user.PersonalActivity_;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.common.manager.ActivityStack;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.utils.view.DrawingCacheUtils;
import cn.landabex.houlai.common.widget.PathDialog;
import cn.landabex.houlai.friend.FriendManager;
import cn.landabex.houlai.update.UpdateChecker;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.db.dao.InValidKeyWordsInfoDao;
import cn.landabex.houlai.emchat.hub.EmChatHub;
import cn.landabex.houlai.entity.db.InValidKeyWordsInfo;
import cn.landabex.houlai.entity.event.NotifyNewMessage;
import cn.landabex.houlai.entity.event.emotion.RefreshTitleMessage;
import cn.landabex.houlai.entity.json.app.UpdateRetInfo;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.testin.agent.TestinAgent;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 应用主界面
 * 包括  我的发表／添加好友工具栏／通讯录好友／对接情绪／消息通知等
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements EMEventListener {

    EmotionListFragment emotionListFragment;
    FriendListFragment friendListFragment;

    private int currentIndex;

    private Fragment[] fragments;

    private View[] mTabs;

    private ConnectionListener connectionListener;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    @ViewById(R.id.layoutMain)
    LinearLayout mLayoutMain;

    @ViewById(R.id.centerLine)
    View mCenterLine;

    @ViewById(R.id.frameContainer)
    RelativeLayout mFrameContainer;

    @ViewById(R.id.topbarLayout)
    RelativeLayout mTopbarLayout;

    //现实标题
    @ViewById(R.id.titleTv)
    TextView mTitleTv;

    //新消息提醒
    @ViewById(R.id.topNewMessage)
    ImageView mTopNewMessage;

    @Click(R.id.personalButton)
    public void onPersonalButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);

        PersonalActivity_.intent(this).start();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_state);

    }

    @Click(R.id.messageButton)
    public void onMessageButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);

        //隐藏新消息
        mTopNewMessage.setVisibility(View.GONE);

        MessageListActivity_.intent(this).start();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_state);
    }

    @Click(R.id.emotionButton)
    public void onEmotionButtonClicked(View v) {
        onTabClicked(0);
    }

    @Click(R.id.addButton)
    public void onAddButtonClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        showArcMenu();
    }

    @Click(R.id.friendButton)
    public void onFriendButtonClicked(View v) {
        onTabClicked(1);
    }


    @AfterViews
    public void init() {

        isNeedShowing = false;//初始化，不显示菊花“正在加载”

        // register the push agent
        if(!XApplication.getInstance().pushEnabled){
            PushAgent.getInstance(this).enable(null);
            XApplication.getInstance().pushEnabled = true;
        }

        if (UserSession.getInstance().userInfo == null) {
            UserSession.getInstance().load(this);
        }

        //初始化图片加载
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // 或者您可以创建默认的配置通过 ImageLoaderConfiguration.createDefault(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(CORE_POOL_SIZE)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(XApplication.imageDiskCache())
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(80)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        //关闭欢迎页
        ActivityStack.getInstance().finishActivity(LoginRegisterActivity_.class);

        //update监测
        try {
            prepare4UmengUpdate();

            TestinAgent.setUserInfo("uId:" + UserSession.getInstance().userInfo.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getStatusBarHeight();

        //登录环信，发消息，先登录环信
        FriendManager friendManager = new FriendManager();
        friendManager.loginEasemob(this);

        //初始化加载“当前朋友圈”

        emotionListFragment = new EmotionListFragment_();
        friendListFragment = new FriendListFragment_();

        fragments = new Fragment[]{emotionListFragment, friendListFragment};

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frameContainer, emotionListFragment)
                .commit();

        initTabs();

        //注册新消息数量变化侦听
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //设置连接监听
        EMChatManager.getInstance().addConnectionListener(connectionListener = new ConnectionListener());
        //表示已经初始化了
        EMChat.getInstance().setAppInited();

        ActivityStack.getInstance().finishActivity(LoginRegisterActivity_.class);
        ActivityStack.getInstance().finishActivity(LoginActivity_.class);

        //初始化非法字符
        initKeywords();

    }

    @Background
    public void initKeywords() {
        InValidKeyWordsInfoDao invalidKeywordsDao = DaoSessionManager.getInstance(this).getInValidKeyWordsInfoDao();
        InValidKeyWordsInfo keywordsInfo = invalidKeywordsDao.loadByRowId(1);
        if (keywordsInfo == null) {
            String[] keywords = ResourceUtils.getStringArray(this, R.array.invalidKeys);

            ArrayList<InValidKeyWordsInfo> list = new ArrayList<>(keywords.length);

            for (String keyword : keywords) {
                keywordsInfo = new InValidKeyWordsInfo();
                keywordsInfo.setKeyword(keyword);
                list.add(keywordsInfo);
            }

            invalidKeywordsDao.insertInTx(list);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //反注册
        EventBus.getDefault().unregister(this);
        EMChatManager.getInstance().removeConnectionListener(connectionListener);

        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * get status bar height
     */
    @Background(delay = 500)
    public void getStatusBarHeight() {
        View rootView = getWindow().getDecorView();

        UserSession.getInstance().statusBarHeight = rootView.getHeight() - mLayoutMain.getHeight();
    }


    /**
     * 友盟更新检测
     */
    @Bean
    UpdateChecker updateController;
    private void prepare4UmengUpdate() {
        com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);

        com.umeng.update.UmengUpdateAgent.setUpdateAutoPopup(true);

        updateController.checkUpdate(this);
    }

    @UiThread
    public void update(final UpdateRetInfo retInfo) {
        if (retInfo == null) {
            //默认检测
            com.umeng.update.UmengUpdateAgent.update(this);
        } else {
            String versionName = retInfo.getVersion();

            //如果版本相同，不再检测
            String version = null;
            try {
                version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (!version.equals(versionName)) {
                if (retInfo.isForceUpdate()) {
                    com.umeng.update.UmengUpdateAgent.setDialogListener(new com.umeng.update.UmengDialogButtonListener(){
                        @Override
                        public void onClick(int status) {
                            switch (status) {
                                case com.umeng.update.UpdateStatus.Update:
                                    break;
                                default:
                                    Toast.makeText(getApplicationContext(), "非常抱歉，您需要更新应用才能继续使用", Toast.LENGTH_LONG).show();
                                    ActivityStack.getInstance().finishAll();
                                    break;
                            }

                        }
                    });

                    com.umeng.update.UmengUpdateAgent.forceUpdate(this);
                } else {
                    com.umeng.update.UmengUpdateAgent.update(this);
                }
            }
        }
    }


    @Override
    @SupposeBackground
    public void onRequestComplete(String content, String tag, Object extra) {
        super.onRequestComplete(content, tag, extra);

        if ("updateCheck".equals(tag)) {
            UpdateRetInfo retInfo = (UpdateRetInfo) JsonParser.fromJson(content, UpdateRetInfo.class);
            update(retInfo);
        } else {
            emotionListFragment.onRequestComplete(content, tag);
            friendListFragment.onRequestComplete(content, tag, extra);
        }
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onNetWorkError(final String msg) {
        super.onNetWorkError(msg);

        if (currentIndex == 1) {
            if (friendListFragment != null) {
                friendListFragment.showNetErrorInfo();
            }
        } else {
            emotionListFragment.loadComplete(null);
        }
    }

    @Override
    public void showErrorInfo(String errorInfo) {
        super.showErrorInfo(errorInfo);

        emotionListFragment.loadComplete(null);
    }

    /**
     * 弧形菜单选中后，进入创建第一步
     */
    protected PathDialog.Listener mPathDialogListener = new PathDialog.Listener() {
        @Override
        public void onPathSelected(PathDialog dialog, int pathItemNumber) {
            dialog.dismiss();
            goCreateStepOne(pathItemNumber);
        }
    };

    public void showArcMenu() {
        PathDialog.createBuilder(this, getSupportFragmentManager())
                .setCancelable(true)
                .setListener(mPathDialogListener)
                .show();

        takeScreenShort(false);
    }

    @UiThread(delay = 300)
    public void goCreateStepOne(int position) {
        if (ActivityStack.getInstance().getActivity(EmotionCreateStepOneActivity_.class) == null) {
            EmotionCreateStepOneActivity_.intent(this).type(2 - position).start();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @UiThread
    protected void takeScreenShort(boolean onLoading) {
        if (onLoading) {
            DrawingCacheUtils.saveViewInBackground(mLayoutMain);
        } else {
            DrawingCacheUtils.saveView(mLayoutMain);
        }
    }

    public void onEventMainThread(RefreshTitleMessage event) {
        mTitleTv.setText(event.title);
    }

    /**
     * 处理新消息通知
     * @param message
     */
    public void onEventMainThread(NotifyNewMessage message) {

        mTopNewMessage.setVisibility(View.VISIBLE);
    }

    public void initTabs() {
        mTabs = new View[2];
        mTabs[0] = mEmotionButton;//情绪我的唠叨
        mTabs[1] = mFriendButton;
        currentIndex = 0;

        mTabs[0].setSelected(true);
    }

    public void onTabClicked(int index) {
        if (currentIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.frameContainer, fragments[index]);
            }
            trx.show(fragments[index]).commit();

            mTabs[currentIndex].setSelected(false);

            mTabs[index].setSelected(true);
            currentIndex = index;
        }
    }

    /**
     * new message listener
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
                //获取到message
                EMMessage data = (EMMessage) event.getData();
                EmChatHub.getInstance().getMessageManager().onNewMessage(data);

                refreshUI();
                break;
            case EventOfflineMessage:
                refreshUI();
                break;

        }
    }

    @Background
    public void addNewMessage(EMMessage message) {
        EmChatHub.getInstance().getMessageManager().saveMessage(message);
    }

    //刷新ui
    @UiThread
    public void refreshUI() {
        updateUnreadLabel();

        if (currentIndex == 1 && friendListFragment != null) {
            friendListFragment.refreshUIStart();
        }
    }

    /**
     * 更新left tab的未读消息数
     */
    public void updateUnreadLabel() {
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            String unreadStr = String.valueOf(count);
            if (count > 99) {
                unreadStr = "99+";
            }

            mUnreadTextView.setText(unreadStr);
            mUnreadTextView.setVisibility(View.VISIBLE);
        } else {
            mUnreadTextView.setVisibility(View.INVISIBLE);
        }
    }

    @ViewById(R.id.unreadTextView)
    TextView mUnreadTextView;    //未读消息个数

    @ViewById(R.id.addButton)
    ImageButton mAddButton;

    @ViewById(R.id.personalButton)
    ImageButton mPersonalButton;

    @ViewById(R.id.messageButton)
    ImageButton mMessageButton;//消息按钮

    @ViewById(R.id.emotionButton)
    Button mEmotionButton;     //持有状态
    @ViewById(R.id.friendButton)
    Button mFriendButton;      //分享情绪

    /**
     * 获取未读消息数
     */
    public int getUnreadMsgCountTotal() {
        //获取所有未读消息总数
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 未读消息数
        updateUnreadLabel();

        EMChatManager.getInstance().activityResumed();
        ((ChatHelper) ChatHelper.getInstance()).addActivity(this);

        //注册消息事件监听
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {
                EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage
        });
    }

    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        ((ChatHelper) ChatHelper.getInstance()).removeActivity(this);
        super.onStop();
    }

    private class ConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }

            });
        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error == -1023) {
                    } else if (error == -1014) {
                    } else {
                    }
                }

            });
        }
    }
}
