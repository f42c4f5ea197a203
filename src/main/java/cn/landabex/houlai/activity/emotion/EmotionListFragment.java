/*
 * Shows the signed-in user's emotion records in a pull-to-refresh grid, filled first from the
 * local database in pages of 10 and then brought up to date from the server. Pulling down calls
 * load(), which makes mPullCompleteListener current, and pulling up calls loadMore(), which makes
 * mPushCompleteListener current. The current listener decides which create time is sent and how
 * results merge into mEmotions, the list the adapter shows. Server replies reach onRequestComplete
 * by tag. EventBus events edit the list in place, and scrolling posts the visible record's month
 * as a RefreshTitleMessage.
 */
package cn.landabex.houlai.activity.emotion;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.MainActivity;
import cn.landabex.houlai.activity.chat.ChatActivity;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.adapter.EmotionAdapter;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.core.GenderHelper;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.common.utils.view.DrawingCacheUtils;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.db.dao.EmotionInfoDao;
import cn.landabex.houlai.emotion.service.EmotionSearchService;
import cn.landabex.houlai.friend.FriendManager;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.event.AddFriendConfirmMessage;
import cn.landabex.houlai.entity.event.DeleteEmotionMessage;
import cn.landabex.houlai.entity.event.NotifyNewMessage;
import cn.landabex.houlai.entity.event.emotion.DeleteConversationMessage;
import cn.landabex.houlai.entity.event.emotion.RefreshTitleMessage;
import cn.landabex.houlai.entity.json.emotion.JsonSearchEmotionRetInfo;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jivesoftware.smack.packet.Packet;

import de.greenrobot.event.EventBus;

@EFragment(R.layout.fragment_emotion_list_main)
public class EmotionListFragment extends BaseFragment {
    /**
     * 同意添加好友
     */
    public static final int FLAG_ADD = 1;
    /**
     * 拒绝添加好友
     */
    public static final int FLAG_REFUSE = 2;

    /**
     * Sends the list, single-record and sync requests, and parses their JSON into EmotionInfo
     * lists.
     */
    @Bean
    EmotionSearchService refreshController;

    /**
     * Used only for friendship checks between two user ids.
     */
    @Bean
    FriendManager chatUserController;

    @ViewById(R.id.mainListView)
    PullToRefreshGridViewWithHeader mPullRefreshListView;

    @ViewById(R.id.emptyContent)
    View mEmptyContent;


    @ViewById(R.id.emptyView)
    ImageView emptyImage;

    /**
     * Its list is the same mEmotions instance, so every change to mEmotions must be followed by
     * notifyDataSetChanged.
     */
    protected EmotionAdapter mAdapter;
    /**
     * Ordered newest first: load(int) reads index 0 as the newest record, and loadMoreFromLocal
     * reads the last index as the oldest.
     */
    protected ArrayList<EmotionInfo> mEmotions;
    /**
     * Read from the session in initData and sent with every server page request.
     */
    protected Long mUserId;
    protected LayoutInflater mInflater;
    /**
     * Create time in seconds used as the anchor while server paging continues. It is reset to 0
     * when computeOffset returns offset 0.
     */
    protected long mLastCreateTime;
    protected View mLayoutMain;
    protected EmotionInfoDao emotionDao;
    /**
     * Server paging offset returned by the current listener's computeOffset. A value of 0 means no
     * server page is pending.
     */
    protected int mOffset;
    /**
     * Largest total count reported by a "refreshList" reply. It is cleared when paging ends.
     */
    protected int mCount;
    /**
     * Set by mPullCompleteListener when the server reports more than 10 records. It decides
     * whether loadMore pages from the server or from the local database.
     */
    protected boolean isNeedLoadMoreFromServer;

    boolean hidden;

    /**
     * Last title message built by the scroll listener.
     */
    private RefreshTitleMessage message;

    /**
     * Points at mPullCompleteListener or mPushCompleteListener, matching the request in flight.
     * load(int) compares it to pick the create time, and loadComplete uses it to merge results.
     */
    protected ListCompleteListener mLoadCompleteListener;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * mEmotions must exist before initData runs, because loadMoreFromLocal reads it and the
     * adapter is bound to it.
     */
    @AfterViews
    public void initViews() {
        mPullRefreshListView.getRefreshableView().setEmptyView(mEmptyContent);
        mEmotions = new ArrayList<EmotionInfo>();
        mAdapter = new EmotionAdapter(mActivity, mEmotions);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnRefreshListener(refreshListener);
        // BOTH enables pull-down and pull-up, which refreshListener sends to load() and
        // loadMore().
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnItemClickListener(onItemClickListener);
        mPullRefreshListView.setDrawingCacheEnabled(false);

        // Keeps the month title in step with the first visible record while the user scrolls.
        mPullRefreshListView.getRefreshableView().setOnScrollListener(getScrollListener());

        initData();
    }

    /**
     * ENQUEUE posts the call to the UI thread even when the caller is already on it. A true flag
     * saves the view in the background, and false saves it directly.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void takeScreenShort(boolean checked) {
        if (checked)
            DrawingCacheUtils.saveViewInBackground(mLayoutMain);
        else
            DrawingCacheUtils.saveView(mLayoutMain);
    }


    PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
            load();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
            loadMore();
        }

    };

    /**
     * Everything runs in one try block, so one failure skips every later step, including EventBus
     * registration. For example, userInfo may still be null after session load, and the NPE at the
     * id lookup stops the rest.
     */
    protected void initData() {
        try {
            // The storage directory is created if missing.
            File file = new File(AppConfig.storageDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Starts as a pull so that a server load triggered by an empty local page is treated
            // as a pull-down refresh.
            mLoadCompleteListener = mPullCompleteListener;
            if (UserSession.getInstance().userInfo == null)
                UserSession.getInstance().load(mActivity);

            this.mUserId = UserSession.getInstance().userInfo.getId();

            this.emotionDao = DaoSessionManager.getInstance(mActivity).getEmotionInfoDao();

            // When local rows exist, load() then fetches anything newer from the server. When none
            // exist, loadMoreFromLocal has already called load(0) itself, so no second request is
            // made.
            if (loadMoreFromLocal()) {
                load();
            }

            // Guarded because EventBus throws if the same subscriber is registered twice.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);

            HashMap<String, String> infoMap = new HashMap<String, String>(1);
            infoMap.put("gender", GenderHelper.genderName(UserSession.getInstance().userInfo.getGender()));
            MobclickAgent.onEvent(mActivity, "in_mylist", infoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offset 0 restarts paging from the newest record.
     */
    protected void load() {
        this.mLoadCompleteListener = mPullCompleteListener;
        load(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * The anchor depends on the listener. A pull uses the newest shown record, for example 1000 s,
     * or 1 when the list is empty. A push reuses mLastCreateTime so every server page is measured
     * from the same point.
     */
    protected void load(int offset) {
        RequestParams params = new RequestParams();

        params.put("limit", 10);

        long lastCreateTime = 1;
        if (mPullCompleteListener == mLoadCompleteListener) {
            if (!mEmotions.isEmpty()) {
                lastCreateTime = DateUtils.dateToUnixSeconds(mEmotions.get(0).getCreatedTime());
            }
            // During server paging the saved anchor is kept, so a pull-down does not move the
            // point that later pages count from.
            if (!isNeedLoadMoreFromServer)
                this.mLastCreateTime = lastCreateTime;
        } else
            lastCreateTime = mLastCreateTime;
        refreshController.refreshList(lastCreateTime, offset, mUserId, mActivity);
    }

    /**
     * While a server page is pending, the page is fetched from mOffset. Otherwise the next 10
     * older rows are read locally, and an empty local page falls through to a server load at the
     * list size.
     */
    protected void loadMore() {
        this.mLoadCompleteListener = mPushCompleteListener;
        if (isNeedLoadMoreFromServer) {
            load(mOffset);
            return;
        } else {
            loadMoreFromLocal();
        }
    }

    /**
     * get the records from the local DB
     */
    protected boolean loadMoreFromLocal() {
        // Long.MAX_VALUE lets the first page take the newest rows. After that the bound is the
        // oldest shown record, converted from seconds to milliseconds for the column comparison,
        // for example 1,500,000,000 s gives 1,500,000,000,000.
        long lastCreateTime = Long.MAX_VALUE;

        if (!mEmotions.isEmpty())
            lastCreateTime = DateUtils.dateToUnixSeconds(mEmotions.get(mEmotions.size() - 1).getCreatedTime()) * 1000;

        // The user id is bound as the ? parameter. The time bound is written into the SQL, which
        // sorts newest first and takes at most 10 rows.
        String whereStateMent = " where " + EmotionInfoDao.Properties.uid.columnName
                + "=? and " + EmotionInfoDao.Properties.createdTime.columnName + "<" + lastCreateTime
                + " order by " + EmotionInfoDao.Properties.createdTime.columnName + " desc"
                + " limit 10";

        long userId = UserSession.getInstance().userInfo.getId();

        ArrayList<EmotionInfo> list = new ArrayList<EmotionInfo>(emotionDao.queryRaw(whereStateMent, userId + ""));

        // When no older local rows exist, the server is asked from the current list size.
        // Returning false tells initData not to call load() again.
        if (list.isEmpty()) {
            load(mEmotions.size());
            return false;
        } else {
            // Each record with an exchange gets the exchanged record attached, and is marked as a
            // friend when the two owners are friends. An exchanged record not stored here leaves it
            // unattached and not a friend.
            Long exchangeId = -1L;
            for (EmotionInfo emotionInfo : list) {
                // The null check comes before the comparison so a missing exchange id never
                // unboxes to an NPE.
                if ((exchangeId = emotionInfo.getExchange()) != null && exchangeId > 0) {
                    EmotionInfo exchangeEmotion = emotionDao.load(emotionInfo.getExchange());
                    emotionInfo.setExchangeEmotion(exchangeEmotion);

                    // The friendship check compares the record owner with the owner of the
                    // exchanged record. It is skipped when that record is missing locally.
                    boolean isFriend = exchangeEmotion != null && chatUserController.isFriend(mActivity, null, emotionInfo.getUid(), exchangeEmotion.getUid());

                    emotionInfo.setIsFirend(isFriend);
                } else {
                    emotionInfo.setIsFirend(false);
                }
            }
            loadLocalComplete(list);
        }

        return true;
    }


    /**
     * A null list, as sent after a single-record refresh, only redraws and stops the refresh
     * indicator. It leaves the paging state unchanged.
     */
    @UiThread
    public void loadComplete(ArrayList<EmotionInfo> list) {
        if (mLoadCompleteListener != null && list != null) {
            // The listener merges the list into mEmotions and returns the next server offset.
            mOffset = mLoadCompleteListener.computeOffset(list, mCount, mOffset);

            // Offset 0 means paging is over, so the count and anchor are cleared for the next
            // pull-down.
            if (mOffset == 0) {
                mCount = 0;
                mLastCreateTime = 0L;
            }

            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();

            refreshTitle();
        } else {
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Merges a server sync into records already shown, keeping their identity in mEmotions by
     * copying new fields onto them.
     */
    @UiThread
    public void asyncComplete(ArrayList<EmotionInfo> list) {
        if (list != null) {
            int position = -1;
            for (EmotionInfo oldInfo : mEmotions) {
                // Collections.binarySearch needs the list sorted in EmotionInfo's own comparison
                // order, which is why parseSortedSearchResult builds it. A negative result means
                // the record is absent and it is left unchanged.
                if ((position = Collections.binarySearch(list, oldInfo)) >= 0) {
                    try {
                        EmotionInfo newInfo = list.get(position);

                        // A chat is seeded only when the record gains an exchange in this sync,
                        // not on every later sync.
                        boolean isNeedSendMessage = oldInfo.getExchange() == null && newInfo.getExchange() != null;

                        newInfo.copyTo(oldInfo);

                        if (isNeedSendMessage)
                            createDefaultMessage(newInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();

            refreshTitle();
        }
    }

    /**
     * Seeds the chat with the exchange owner, using that owner's user id as the conversation name,
     * with the two exchanged texts. It requires the record to carry an exchange record with user
     * info. An existing conversation with any messages is left untouched.
     */
    public void createDefaultMessage(EmotionInfo emotionInfo) {
        EmotionInfo exchangeEmotionInfo = emotionInfo.getExchangeEmotion();

        String toChatUsername = exchangeEmotionInfo.getUserInfo().getId() + "";//聊天人或群id
        EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        if (conversation.getAllMessages().size() <= 0) {
            //插入文字消息
            EMMessage receiveMessage = createReceivedTextMsg(exchangeEmotionInfo.getContent(), toChatUsername);
            if (emotionInfo != null) {
                // 消息扩展
                receiveMessage.setAttribute("fromEid", exchangeEmotionInfo.getId() + "");
                receiveMessage.setAttribute("toEid", emotionInfo.getId() + "");
            }

            EMChatManager.getInstance().importMessage(receiveMessage, false);

            EMMessage sendMessage = createSentTextMsg(emotionInfo.getContent(), toChatUsername);

            if (emotionInfo != null) {
                // 消息扩展, 好友用户
                sendMessage.setAttribute("fromEid", "" + emotionInfo.getId());
                sendMessage.setAttribute("toEid", "" + exchangeEmotionInfo.getId());
            }

            EMChatManager.getInstance().importMessage(sendMessage, false);

            conversation.addMessage(receiveMessage);
            conversation.addMessage(sendMessage);

            // Only the received message is saved explicitly. Both messages were already imported
            // above.
            EMChatManager.getInstance().saveMessage(receiveMessage);
            ((MainActivity) mActivity).refreshUI();
        }
    }


    /**
     * 创建发送出去的文字消息
     */
    private EMMessage createSentTextMsg(String msg, String toChatUsername) {
        // Sent from the current user's id to the given chat name, stamped with the current time.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody body = new TextMessageBody(msg);
        // 设置消息body
        message.addBody(body);
        message.setTo(toChatUsername);

        message.setFrom(UserSession.getInstance().userInfo.getId() + "");
        message.setMsgTime(System.currentTimeMillis());
        return message;

    }

    /**
     * 获取唯一的消息的ID
     *
     */
    String getUniqueMessageId() {
        // Joins the next packet id with the current milliseconds in hex minus the first six
        // characters. An 11-digit hex count, as any value between 16^10 and 16^11 has, keeps its
        // last five digits.
        return Packet.nextID() + "-" + Long.toHexString(System.currentTimeMillis()).substring(6);
    }

    /**
     * 接收消息
     *
     */
    private EMMessage createReceivedTextMsg(String msg, String from) {
        // Marked unread and addressed from the other user to the current user, with an id
        // generated locally.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        TextMessageBody body = new TextMessageBody(msg);
        // 设置消息body
        message.addBody(body);

        message.setFrom(from);
        message.setReceipt(UserSession.getInstance().userInfo.getId() + "");
        message.setTo(UserSession.getInstance().userInfo.getId() + "");

        message.setMsgTime(System.currentTimeMillis());
        message.setUnread(true);

        message.setMsgId(getUniqueMessageId());
        return message;
    }

    /**
     * Reflection gets the conversation manager through its static getInstance. It then calls
     * addMessage with the parameter types found by getParamTypes, and prints any reflection
     * failure.
     */
    public void saveToEMDb(EMMessage message) {
        try {
            Class conversationMgr = Class.forName("com.easemob.chat.EMConversationManager");
            Method method = conversationMgr.getMethod("getInstance");
            Object result = method.invoke(null);
            method = conversationMgr.getDeclaredMethod("addMessage", getParamTypes(conversationMgr, "addMessage"));
            method.invoke(result, message);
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

    /**
     * Returns the parameter types of the first declared method with that name. Java gives no set
     * order for declared methods, so with overloads the choice is unspecified. Returns null when
     * no method matches, which getDeclaredMethod treats as an empty parameter list.
     */
    public Class[] getParamTypes(Class clazz, String methodName) {
        Class[] paramTypes = null;
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) {
                paramTypes = methods[i].getParameterTypes();
                break;
            }
        }
        return paramTypes;
    }


    /**
     * When the fragment becomes visible again, the shared title is reposted for this list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!this.hidden) {
            refreshTitle();
        }

    }

    /**
     * Posts the month of the first visible record. An empty list posts an empty title so the
     * header is cleared.
     */
    protected void refreshTitle() {
        if (mEmotions.size() > 0) {

            int selectedPostion = mPullRefreshListView.getRefreshableView().getFirstVisiblePosition();
            // A negative position is clamped to 0 so the list lookup stays in range.
            if (selectedPostion < 0)
                selectedPostion = 0;

            EmotionInfo emotionInfo = mEmotions.get(selectedPostion);

            if (emotionInfo != null) {
                String title = DateUtils.chinaMonthFormat.format(emotionInfo.getCreatedTime());

                RefreshTitleMessage message = new RefreshTitleMessage();
                message.title = title;

                EventBus.getDefault().post(message);
            }
        } else {
            RefreshTitleMessage message = new RefreshTitleMessage();
            message.title = "";

            EventBus.getDefault().post(message);
        }
    }

    /**
     * The caller passes a non-empty list, so list.get(0), the newest row of this page, is valid as
     * the sync anchor in seconds.
     */
    protected void loadLocalComplete(final ArrayList<EmotionInfo> list) {
        mEmotions.addAll(list);
        mAdapter.notifyDataSetChanged();

        // The refresh indicator is stopped 300 ms after the redraw instead of at once.
        mPullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.onRefreshComplete();
            }
        }, 300);

        asyncEmotionList(DateUtils.dateToUnixSeconds(list.get(0).getCreatedTime()));
    }

    /**
     * Asks the server for records from the given time at offset 0. Replies tagged "asyncList" are
     * merged by asyncComplete.
     */
    @UiThread
    public void asyncEmotionList(long lastCreateTime) {
        refreshController.loadAsyncList(lastCreateTime, 0, UserSession.getInstance().userInfo.getId(), mActivity);
    }


    /**
     * A record already in the list, found by equals and then matched by id, gets its content,
     * keyword and exchange fields replaced in place. Any other record is inserted at the top.
     * Either way the grid then scrolls to the top.
     */
    public void onEventMainThread(EmotionInfo emotionInfo) {
        if (mEmotions.contains(emotionInfo)) {
            long emotionInfoId = emotionInfo.getId();
            for (EmotionInfo info : mEmotions) {
                if (info.getId() - emotionInfoId == 0) {
                    info.setContent(emotionInfo.getContent());
                    info.setKeyword(emotionInfo.getKeyword());
                    info.setExchange(emotionInfo.getExchange());
                    info.setExchangeEmotion(emotionInfo.getExchangeEmotion());
                    break;
                }
            }
        } else {
            mEmotions.add(0, emotionInfo);
        }
        mAdapter.notifyDataSetChanged();
        refreshUI();
    }


    public void onEventMainThread(NotifyNewMessage message) {
        int type = message.type;

        switch (type) {
            // Only type 4 is handled here; it asks for the single pushed record under the
            // "refreshSingleEmotionList" tag.
            case 4: {
                refreshController.refreshSingleWith(message.pushEmotionId, UserSession.getInstance().userInfo.getId(), mActivity, "refreshSingleEmotionList");
            }
            break;
        }
    }

    /**
     * Marks the first record with the confirmed id as a friend and resets it through the service.
     * Other records are unchanged.
     */
    public void onEventMainThread(AddFriendConfirmMessage message) {
        for (EmotionInfo info : mEmotions) {
            if (message.emotionId == info.getId().longValue()) {
                info.setIsFirend(true);
                refreshController.resetEmotion(mActivity, info);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the first record with the given id, then has the main activity refresh its own UI.
     */
    public void onEventMainThread(DeleteConversationMessage message) {
        for (EmotionInfo emotionInfo : mEmotions) {
            if (message.emotionId == emotionInfo.getId().longValue()) {
                refreshController.resetEmotion(mActivity, emotionInfo);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).refreshUI();
    }

    /**
     * Queued on the UI thread so the scroll to the top happens after pending list updates.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void refreshUI() {
        mPullRefreshListView.getRefreshableView().setSelection(0);
    }

    /**
     * Removes only the first record that equals the given one.
     */
    public void onEventMainThread(DeleteEmotionMessage message) {
        mEmotions.remove(message.emotionInfo);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Pull merge: new records go to the front. Example: count 25, offset 0 and 10 records set
     * server paging on, delete the shown rows from the database, clear the list and return 10. A
     * count of 8 keeps the list, prepends the records and returns 0.
     */
    protected ListCompleteListener mPullCompleteListener = new ListCompleteListener() {
        @Override
        public int computeOffset(ArrayList<EmotionInfo> list, int count, int offset) {
            int retOffset = list.size() + offset;
            if (count > 10) {
                isNeedLoadMoreFromServer = true;
                if (offset == 0) {
                    emotionDao.deleteInTx(mEmotions);
                    mEmotions.clear();
                }
            } else {
                isNeedLoadMoreFromServer = false;
                retOffset = 0;
            }

            mEmotions.addAll(0, list);

            return retOffset;
        }
    };

    /**
     * Push merge: records go to the end and the offset advances. Example: count 25, offset 10 and
     * 10 records return 20. A later 5 records reach 25 ≥ 25, stop server paging and return 0.
     */
    protected ListCompleteListener mPushCompleteListener = new ListCompleteListener() {
        @Override
        public int computeOffset(ArrayList<EmotionInfo> list, int count, int offset) {
            int retOffset = 0;
            offset = list.size() + offset;

            if (offset >= count) {
                isNeedLoadMoreFromServer = false;
            } else {
                retOffset = offset;
            }

            mEmotions.addAll(list);
            return retOffset;
        }
    };

    /**
     * Expected to run off the main thread. The list updates go through loadComplete and
     * asyncComplete, which are posted to the UI thread.
     */
    @SupposeBackground
    public void onRequestComplete(String result, String tag) {
        if ("refreshList".equals(tag)) {
            JsonSearchEmotionRetInfo searchResult = (JsonSearchEmotionRetInfo) JsonParser.fromJson(result, JsonSearchEmotionRetInfo.class);
            // The count only grows until loadComplete clears it, so a smaller later reply cannot
            // shrink the paging total.
            if (mCount < searchResult.getCount()) {
                mCount = searchResult.getCount();
            }
            ArrayList<EmotionInfo> list = refreshController.parseSearchResult(searchResult, mActivity, null, false);
            loadComplete(list);
        } else if ("refreshSingleEmotionList".equals(tag)) {
            try {
                JsonSearchEmotionRetInfo searchResult = (JsonSearchEmotionRetInfo) JsonParser.fromJson(result, JsonSearchEmotionRetInfo.class);
                // Only the first data item is read. An empty reply throws here, and the catch
                // below prints it and drops it.
                long emotionId = searchResult.getData().get(0).getId();

                EmotionInfo emotionInfo = null;
                for (EmotionInfo info : mEmotions) {
                    if (emotionId == info.getId()) {
                        emotionInfo = info;
                        break;
                    }
                }

                // Only a record already shown is updated in place, redrawn and given its seeded
                // chat.
                if (emotionInfo != null) {
                    refreshController.parseSearchResult(searchResult, mActivity, emotionInfo, true);
                    loadComplete(null);

                    createDefaultMessage(emotionInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("asyncList".equals(tag)) {
            JsonSearchEmotionRetInfo searchResult = (JsonSearchEmotionRetInfo) JsonParser.fromJson(result, JsonSearchEmotionRetInfo.class);
            ArrayList<EmotionInfo> list = refreshController.parseSortedSearchResult(searchResult, mActivity);

            asyncComplete(list);
        }
    }


    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is used directly as the index into mEmotions.
            EmotionInfo emotionInfo = mEmotions.get(position);
            gotoEmotionDisplay(emotionInfo);
        }
    };

    protected void gotoEmotionDisplay(EmotionInfo emotionInfo) {
        // The exchanged record is reloaded from the database each time, so the screen opened sees
        // the stored version.
        EmotionInfo exchangeEmotion = DaoSessionManager.getInstance(mActivity).getEmotionInfoDao().load(emotionInfo.getExchange());

        emotionInfo.setExchangeEmotion(exchangeEmotion);

        long exchangeUid = 0L;
        if (exchangeEmotion != null) {
            exchangeUid = exchangeEmotion.getUid();
            exchangeEmotion.getUserInfo().getUsername();
        }

        // With no exchanged record, the check runs against user id 0.
        boolean isFriend = chatUserController.isFriend(mActivity, null, UserSession.getInstance().userInfo.getId(), exchangeUid);

        // Friends, and records without an exchange, open the display screen. An exchanged record
        // with a non-friend opens its chat as ChatActivity.TYPE_EDIT.
        if (isFriend) {
            EmotionEditDisplayActivity_.intent(mActivity).emotionInfo(emotionInfo).start();
        } else if (exchangeEmotion != null) {
            ChatActivity_.intent(mActivity).emotionInfo(emotionInfo)
                    .type(ChatActivity.TYPE_EDIT)
                    .start();
        } else {
            EmotionEditDisplayActivity_.intent(mActivity).emotionInfo(emotionInfo).start();
        }

        // The slide transition is applied after the target screen is started.
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_state);
    }

    /**
     * Merges a result page into mEmotions and returns the next server offset. 0 means no further
     * server page.
     */
    public interface ListCompleteListener {
        int computeOffset(ArrayList<EmotionInfo> list, int count, int offset);
    }

    /**
     * Each returned listener keeps its own scroll state and last title. A title is posted only
     * during touch scrolling or a fling, and only when the month changes. Null items are skipped.
     */
    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            private int scrollState;
            private String lastTitle;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!mEmotions.isEmpty() && (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING)) {
                    message = new RefreshTitleMessage();

                    EmotionInfo emotion = (EmotionInfo) mPullRefreshListView.getRefreshableView().getItemAtPosition(firstVisibleItem);
                    if (emotion != null) {
                        String title = DateUtils.chinaMonthFormat.format(emotion.getCreatedTime());
                        if (lastTitle == null || !lastTitle.equals(title)) {
                            message.title = title;

                            EventBus.getDefault().post(message);
                        }

                        lastTitle = title;
                    }
                }
            }
        };
    }
}
