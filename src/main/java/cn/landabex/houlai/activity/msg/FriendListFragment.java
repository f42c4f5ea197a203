/*
 * Shows the current user's friends, each paired with its chat conversation when that chat has
 * messages. The list is loaded through FriendManager. Replies arrive in onRequestComplete on a
 * background thread and are applied to mFriends on the UI thread, after which refreshUIStart
 * re-binds conversations and redraws. Deletion takes two steps: a swipe sends the request, and the
 * row leaves only when the reply comes back. An AddFriendConfirmMessage on the EventBus triggers a
 * fresh load.
 */
package cn.landabex.houlai.activity.msg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.chat.ChatActivity;
import cn.landabex.houlai.activity.chat.ChatActivity_;
import cn.landabex.houlai.adapter.FriendListAdapter;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.view.DensityUtils;
import cn.landabex.houlai.common.widget.swipemenu.SwipeMenu;
import cn.landabex.houlai.common.widget.swipemenu.SwipeMenuItem;
import cn.landabex.houlai.common.widget.swipemenu.SwipeMenuListView;
import cn.landabex.houlai.entity.event.AddFriendConfirmMessage;
import cn.landabex.houlai.entity.json.msg.FriendInfo;
import cn.landabex.houlai.friend.FriendManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The friends tab of the main screen: the friends from the server, each with the last message and
 * unread count of its chat. A tap opens the chat; swiping a row offers to delete the friend.
 * MainActivity hands it every request result and refreshes it when messages arrive.
 */
@EFragment(R.layout.fragment_friend_list_main)
public class FriendListFragment extends BaseFragment implements FriendListAdapter.OnFriendClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.MenuCreator, SwipeMenuListView.OnMenuItemClickListener {

    @Bean
    FriendManager friendManager;

    @ViewById(R.id.friendListView)
    SwipeMenuListView mListView;

    @ViewById(R.id.emptyView)
    TextView mEmptyView;

    protected ArrayList<FriendInfo> mFriends = new ArrayList<FriendInfo>();

    protected FriendListAdapter mAdapter;

    /**
     * Returns false so the back press is not consumed here and the host handles it.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @AfterViews
    public void initViews() {
        // The adapter wraps mFriends itself, so later changes to that list show after
        // notifyDataSetChanged.
        mAdapter = new FriendListAdapter(mActivity, mFriends);
        mAdapter.setOnFriendClickListener(this);
        mListView.setMenuCreator(this);
        mListView.setOnMenuItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(mEmptyView);

        // initViews runs again whenever the view is recreated, and EventBus rejects a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only starts the request; the friends arrive later through onRequestComplete.
        friendManager.refreshFriendList(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Conversations may have gained messages while the screen was away, so they are re-bound
        // each time it returns.
        refreshUIStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUIStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than with the view, matching the single registration
        // guarded in initViews.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Results of every request of the main screen come here, on the request's thread; only the
     * friend list's own are handled.
     */
    @SupposeBackground
    public void onRequestComplete(String content, String tag, Object obj) {
        if (FriendManager.TAG_REFRIEND_LIST.equals(tag)) {
            loadComplete(friendManager.parseFriendList(content, mActivity));
        } else if (FriendManager.TAG_DELETE_USER.equals(tag)) {
            // For a delete, obj carries the friend's uid as passed to deleteUser.
            long uid = (Long) obj;
            // Local removal happens here on the background thread; only the list update goes to
            // the UI thread.
            friendManager.removeFriend(mActivity, UserSession.getInstance().userInfo.getId(), uid);
            deleteComplete(uid);
        }
    }

    @UiThread
    public void loadComplete(ArrayList<FriendInfo> friends) {
        // Replaces the whole list rather than appending, so a reload after a friend confirmation
        // drops stale entries.
        mFriends.clear();
        mFriends.addAll(friends);
        // Switches the empty view back from any network error text now that a load succeeded.
        mEmptyView.setText(R.string.friend_list_empty);
        refreshUIStart();
    }

    @UiThread
    public void deleteComplete(long uid) {
        // Removes every entry with that uid, so duplicates go too; an unknown uid leaves the list
        // unchanged.
        for (Iterator<FriendInfo> it = mFriends.iterator(); it.hasNext(); ) {
            if (it.next().getUid() == uid) {
                it.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Binds each friend's chat (when it has messages) and redraws the list. */
    public void refreshUIStart() {
        // Null until initViews has run, so calls made before that are ignored.
        if (mAdapter == null) {
            return;
        }
        for (FriendInfo friend : mFriends) {
            EMConversation conversation = EMChatManager.getInstance().getConversation(String.valueOf(friend.getUid()));
            // A conversation with no last message is stored as null, so the row shows no chat
            // rather than an empty one.
            friend.setConversation(conversation != null && conversation.getLastMessage() != null ? conversation : null);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void showNetErrorInfo() {
        // May be called before the views are bound.
        if (mEmptyView != null) {
            mEmptyView.setText(R.string.tip_net_unvaliable);
        }
    }

    /**
     * EventBus calls this on the main thread when a friend request is confirmed, reloading the
     * list.
     */
    public void onEventMainThread(AddFriendConfirmMessage message) {
        friendManager.refreshFriendList(mActivity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onFriendClick(position);
    }

    @Override
    public void onFriendClick(int position) {
        FriendInfo friend = mFriends.get(position);
        // The uid as a string is the same key used to look up the conversation in refreshUIStart;
        // the username is null when the friend has no user attached.
        ChatActivity_.intent(mActivity).type(ChatActivity.TYPE_CLICKNOEMOTION)
                .pushFromUserName(String.valueOf(friend.getUid()))
                .localUserName(friend.getUser() != null ? friend.getUser().getUsername() : null)
                .start();
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_state);
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem();
        // 80 dp converted to pixels for the current screen density.
        deleteItem.setWidth(DensityUtils.dip2px(mActivity, 80));
        deleteItem.setTitle(getString(R.string.friend_list_delete));
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only sends the request; the row is removed in deleteComplete once the reply arrives.
        friendManager.deleteUser(mFriends.get(position).getUid(), mActivity);
    }
}
