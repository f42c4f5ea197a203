/*
 * Wires FriendListFragment at runtime. It supplies the FriendManager, inflates the layout, finds
 * the views and calls initViews once the view exists. Calls to loadComplete and deleteComplete are
 * posted to the main looper. onRequestComplete checks that it is running off the main thread
 * before delegating.
 */
package cn.landabex.houlai.activity.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.widget.swipemenu.SwipeMenuListView;
import cn.landabex.houlai.entity.json.msg.FriendInfo;
import cn.landabex.houlai.friend.FriendManagerBackground;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of FriendListFragment that inflates its layout, binds its views and bean, and moves
 * the @UiThread methods onto the main looper.
 */
public final class FriendListFragment_
        extends FriendListFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ land on it; the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the annotated layout when the superclass supplies none.
            contentView_ = inflater.inflate(R.layout.fragment_friend_list_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Created here, before super.onCreate, so the bean exists before initViews can use it.
        friendManager = FriendManagerBackground.newInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and runs initViews; this happens on every
        // view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = (SwipeMenuListView) hasViews.findViewById(R.id.friendListView);
        mEmptyView = (TextView) hasViews.findViewById(R.id.emptyView);
        initViews();
    }

    @Override
    public void loadComplete(final ArrayList<FriendInfo> friends) {
        // Always posted, even from the main thread, so the list update runs in a later message.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FriendListFragment_.super.loadComplete(friends);
            }
        });
    }

    @Override
    public void deleteComplete(final long uid) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FriendListFragment_.super.deleteComplete(uid);
            }
        });
    }

    @Override
    public void onRequestComplete(String content, String tag, Object obj) {
        // Fails fast when called on the main thread.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(content, tag, obj);
    }
}
