/*
 * Shows the user's notices in a paged list and acts on them through FeedRequester: load, mark
 * read, delete and confirm friend. Each request is fired from the UI. Its reply lands in
 * onRequestComplete on a background thread, and the matching @UiThread method updates mMessages
 * and redraws. Paging relies on mOffset and mHasMore. A load clears mHasMore so scrolling cannot
 * fire a duplicate, and the reply sets it again when a full page came back.
 */
package cn.landabex.houlai.activity.msg;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.adapter.MessageListAdapter;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.widget.swipemenu.SwipeMenu;
import cn.landabex.houlai.common.widget.swipemenu.SwipeMenuItem;
import cn.landabex.houlai.common.widget.swipemenu.SwipeMenuListView;
import cn.landabex.houlai.common.utils.view.DensityUtils;
import cn.landabex.houlai.entity.db.Friend;
import cn.landabex.houlai.entity.json.msg.MyMessageInfo;
import cn.landabex.houlai.feed.FeedRequester;
import cn.landabex.houlai.friend.FriendManager;
import cn.landabex.houlai.titlebar.TitleBar;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The notice centre: the user's unread notices (feed/latest), 20 a page. A tap marks a notice
 * read, swiping it offers to delete it, and a friend request is confirmed from its button.
 */
@EActivity(R.layout.activity_message_list_main)
public class MessageListActivity extends BaseActivity implements MessageListAdapter.ConfirmListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.MenuCreator, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * A reply with at least this many notices is taken to mean another page may exist.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Not annotated; set by the generated subclass before the views are bound.
     */
    TitleBar titleBar;

    @Bean
    FeedRequester feedRequester;

    @Bean
    FriendManager friendManager;

    @ViewById(R.id.messageListView)
    SwipeMenuListView mListView;

    @ViewById(R.id.emptyView)
    TextView mEmptyView;

    protected ArrayList<MyMessageInfo> mMessages = new ArrayList<MyMessageInfo>();

    protected MessageListAdapter mAdapter;

    /** The offset of the page asked for last, and whether another page may follow. */
    protected int mOffset;
    protected boolean mHasMore;

    @AfterViews
    public void initViews() {
        titleBar.setTitleRes(R.string.message_center_title);
        mAdapter = new MessageListAdapter(this, mMessages, getLayoutInflater());
        mAdapter.setListener(this);
        mListView.setMenuCreator(this);
        mListView.setOnMenuItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. totalItemCount > 0 skips the empty list, and
                // mHasMore stays false while a page is in flight, which stops repeated loads.
                // Example: 20 rows are loaded and shown, so load(20) asks for the next page.
                if (mHasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load(mMessages.size());
                }
            }
        });
        // The first page uses offset 0, which makes loadComplete replace the list instead of
        // appending.
        load(0);
    }

    protected void load(int offset) {
        // Cleared before the request so onScroll cannot start another load until loadComplete
        // decides whether more exists.
        mHasMore = false;
        mOffset = offset;
        feedRequester.refreshFeed(this, offset);
    }

    @Click(R.id.backButton)
    public void onBackButtonClicked(View v) {
        finish();
        overridePendingTransition(R.anim.out_state, R.anim.out_to_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyMessageInfo message = mMessages.get(position);
        // Status 0 is the unread state here; readComplete sets it to 1, so a notice is only
        // reported read once.
        if (message.getStatus() == 0) {
            feedRequester.readFeed(message.getId(), this);
        }
    }

    @Override
    public void onConfirm(MyMessageInfo info) {
        // Only sends the request; the friend is stored and the notice removed when the reply
        // arrives.
        feedRequester.confirmFriend(info.getId(), 1, this);
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem();
        deleteItem.setWidth(DensityUtils.dip2px(this, 80));
        deleteItem.setTitle(getString(R.string.message_center_delete));
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row disappears in deleteComplete after the reply, not here.
        feedRequester.deleteFeed(mMessages.get(position).getId(), this);
    }

    @Override
    @SupposeBackground
    public void onRequestComplete(String content, String tag, Object obj) {
        // The base class handles the reply first, then the tag selects the local handling; for
        // read, delete and confirm, obj is the notice id.
        super.onRequestComplete(content, tag, obj);
        if (FeedRequester.refreshTag.equals(tag)) {
            loadComplete(JSON.parseArray(content, MyMessageInfo.class));
        } else if (FeedRequester.readTag.equals(tag)) {
            readComplete((Long) obj);
        } else if (FeedRequester.deleteTag.equals(tag)) {
            deleteComplete((Long) obj);
        } else if (FeedRequester.confirmTag.equals(tag)) {
            // If the notice has left the list meanwhile, nothing is saved and no toast appears.
            MyMessageInfo request = find((Long) obj);
            if (request != null) {
                // 添加到好友列表
                Friend friend = new Friend();
                friend.setFromUId(UserSession.getInstance().userInfo.getId());
                friend.setToUId(request.getSender().getId());
                // The friend is saved on this background thread before the UI update is posted.
                friendManager.saveFriend(friend, request.getData().getId(), this);
                confirmComplete(request);
            }
        }
    }

    protected MyMessageInfo find(long id) {
        for (MyMessageInfo message : mMessages) {
            if (message.getId() == id) {
                return message;
            }
        }
        return null;
    }

    @UiThread
    public void loadComplete(List<MyMessageInfo> messages) {
        // Offset 0 means a fresh first page, so old notices are dropped; any other offset appends.
        if (mOffset == 0) {
            mMessages.clear();
        }
        mMessages.addAll(messages);
        // Example: 20 notices come back, so mHasMore becomes true; 7 come back, so it stays false
        // and paging stops.
        mHasMore = messages.size() >= PAGE_SIZE;
        mAdapter.notifyDataSetChanged();
    }

    @UiThread
    public void readComplete(long id) {
        // Ignores ids no longer in the list.
        MyMessageInfo message = find(id);
        if (message != null) {
            message.setStatus(1);
            mAdapter.notifyDataSetChanged();
        }
    }

    @UiThread
    public void deleteComplete(long id) {
        // Every notice with the id is removed; an unknown id changes nothing.
        for (Iterator<MyMessageInfo> it = mMessages.iterator(); it.hasNext(); ) {
            if (it.next().getId() == id) {
                it.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @UiThread
    public void confirmComplete(MyMessageInfo request) {
        // The server has marked the request handled, so it leaves the unread notices.
        mMessages.remove(request);
        mAdapter.notifyDataSetChanged();
        showToastMessage(getString(R.string.message_center_add_friend_succ, request.getSender().getUsername()));
    }
}
