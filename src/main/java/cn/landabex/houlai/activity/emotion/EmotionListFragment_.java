/*
 * Inflates the list layout, binds the pull-to-refresh grid and the empty-state views, and creates
 * the refresh and chat-user controllers for EmotionListFragment. Views are bound when
 * onViewCreated notifies this fragment, and initViews runs after that. List and refresh callbacks
 * are posted to the main looper so that background loaders can call them, and request replies are
 * checked to arrive on a background thread.
 */
package cn.landabex.houlai.activity.emotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.emotion.service.SafeEmotionSearchService;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.friend.FriendManagerBackground;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of EmotionListFragment that inflates its layout, binds its views and beans, and moves
 * the @UiThread methods onto the main looper.
 */
public final class EmotionListFragment_
        extends EmotionListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Set by onCreateView and cleared in onDestroyView; findViewById reads through it.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier so the listener registered in init_ lands on it, then restores
        // the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no view tree exists.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplies no view; attachToRoot is false, which
            // leaves attaching to the fragment manager.
            contentView_ = inflater.inflate(R.layout.fragment_emotion_list_main, container, false);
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
        // Created in onCreate with the host activity, so they exist before any view is bound.
        refreshController = SafeEmotionSearchService.newInstance(getActivity());
        chatUserController = FriendManagerBackground.newInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with the finished layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPullRefreshListView = (PullToRefreshGridViewWithHeader) hasViews.findViewById(R.id.mainListView);
        mEmptyContent = hasViews.findViewById(R.id.emptyContent);
        emptyImage = (ImageView) hasViews.findViewById(R.id.emptyView);
        // Called after the three fields are set; a missing id leaves its field null.
        initViews();
    }

    @Override
    protected void takeScreenShort(final boolean checked) {
        // Always posted, so even a main-thread call runs after the current message, and the flag
        // is captured when the call is made.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmotionListFragment_.super.takeScreenShort(checked);
            }
        });
    }

    @Override
    public void refreshUI() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmotionListFragment_.super.refreshUI();
            }
        });
    }

    @Override
    public void loadComplete(final ArrayList<EmotionInfo> list) {
        // The list is handed to the superclass unchanged, on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmotionListFragment_.super.loadComplete(list);
            }
        });
    }

    @Override
    public void asyncComplete(final ArrayList<EmotionInfo> list) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmotionListFragment_.super.asyncComplete(list);
            }
        });
    }

    @Override
    public void asyncEmotionList(final long lastCreateTime) {
        // The timestamp is captured when the call is made and used when the posted runnable runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                EmotionListFragment_.super.asyncEmotionList(lastCreateTime);
            }
        });
    }

    @Override
    public void onRequestComplete(String result, String tag) {
        // Replies must arrive off the UI thread; the parsing runs on the caller's thread.
        BackgroundExecutor.checkBgThread();
        super.onRequestComplete(result, tag);
    }
}
