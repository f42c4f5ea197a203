/*
 * Moves a bottom panel in step with a chat ListView by animating the panel's RelativeLayout top
 * margin. The constructor adds a spacer header of the given height and installs internal scroll
 * and touch listeners, which pass events on to any listeners given through the setters. As the
 * list scrolls upward the panel slides up by the same offset, and when scrolling stops
 * restoreScroll raises it the rest of the way. scrollToBottom brings the panel back down, re-adds
 * the header and posts ScrollToBottomMessage. SlideAnimator steps the margin frame by frame
 * through postDelayed and posts ScrollToTopMessage when the panel is fully raised.
 */
package cn.landabex.houlai.activity.chat;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.landabex.houlai.entity.event.chat.ScrollToBottomMessage;
import cn.landabex.houlai.entity.event.chat.ScrollToTopMessage;

import de.greenrobot.event.EventBus;

/**
 * 通过绝对化布局的底边按向上滚动控制聊天列表的偏移
 */
public class ChatScrollHelper {

    /**
     * touchState holds one of these three values and stays 0 until the first touch reaches the
     * list.
     */
    public static final int STATE_PRESSED = 1; // 按下状态
    public static final int STATE_DRAGGING = 2; // 滑动状态
    public static final int STATE_RELEASED = 3; // 松开状态

    public float touchY;
    public int touchState;
    /**
     * The latest animator started by startAnimation, kept so that cancelAnimation can reach it.
     */
    SlideAnimator animator;
    // 表头偏移
    private int scrollOffset;
    // 已经滚动到最底端
    private boolean scrolledToBottom;
    // 表头是否已经添加
    private boolean headerAdded;

    // 表头布局
    View headerView;

    // 最底端视图
    View bottomView;

    // 上下文
    ChatActivity activity;

    // 列表视图
    ListView listView;

    // 底部透明距离
    private int minBottom = 0;

    // 当前列表适配器
    BaseAdapter adapter;

    // 自定义滚动监听
    private AbsListView.OnScrollListener scrollListener;
    // 自定义触摸监听
    private View.OnTouchListener touchListener;

    /**
     * @param activity
     *            上下文
     * @param listView
     *            列表视图
     * @param adapter
     *            当前列表适配器
     * @param bottomView
     *            最底部用于布局的视图
     * @param headerHeight
     *            表头高度，假设值
     * @param minBottom
     *            底部视图的最底部透明留白高度
     */
    public ChatScrollHelper(ChatActivity activity, ListView listView, BaseAdapter adapter, View bottomView, int headerHeight,
                            int minBottom) {
        // The spacer header is added only when the list has no header yet, but headerAdded is set
        // to true either way.
        super();
        this.activity = activity;
        this.listView = listView;
        this.bottomView = bottomView;
        this.adapter = adapter;

        headerView = new View(activity);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(params);

        // 4.4以下版本，添加表头必须重置Adapter
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat a header can be added only while no adapter is set, so the adapter is
            // removed, the header is added and the adapter is set back.
            listView.setAdapter(null);
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // 4.4以上版本添加表头不需要重置Adapter
        else {
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
        }
        headerAdded = true;
        // 1.4 设置内部滚动和触摸监听
        listView.setOnScrollListener(internalScrollListener);
        // Field initializers run before the constructor body, so both internal listeners already
        // exist when they are installed here.
        listView.setOnTouchListener(internalTouchListener);

        this.minBottom = minBottom;
    }

    // 设置视图
    public void setAdapter(BaseAdapter adapter) {
        // Only records the adapter that scrollToBottom re-attaches on older versions. The list
        // itself is not touched here.
        this.adapter = adapter;
    }

    // 定位至底部
    public void scrollToBottom() {
        // 0 调整显示
        bottomView.setVisibility(View.VISIBLE);
        // The margin is first set to the fully raised position, -(height - minBottom). For
        // example, height 260 and minBottom 20 give -240, and the slide below lowers it back to 0
        // over 200 ms.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        layoutParams.topMargin = -(bottomView.getHeight() - minBottom);
        // A value of -1 keeps restoreScroll from acting until a new scroll-driven slide records an
        // offset.
        scrollOffset = -1;
        bottomView.setLayoutParams(layoutParams);
        // 2 向下滑动;
        slideDown((bottomView.getHeight() - minBottom), 200);

        // 3. 重新添加表头
        // 4.1 校正顺序
        listView.removeHeaderView(headerView);

        // 4.2 4.4以下版本，添加表头必须重置Adapter
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Removing and adding the header again puts the spacer back at the top of the list.
            // The pre-KitKat branch resets the adapter for the same reason as in the constructor.
            listView.setAdapter(null);
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // 4.3 4.4以上版本添加表头不需要重置Adapter
        else {
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
        }
        // 4.4 0ffset fix
        listView.smoothScrollBy(-(bottomView.getHeight() - minBottom), 2000);

        // 4 激活内部滚动监听
        headerAdded = true;
        // scrolledToBottom stays true until the next touch-down clears it. headerAdded lets
        // onScroll remove the spacer again once it scrolls off.
        scrolledToBottom = true;


        // Subscribers on the default EventBus learn that the panel is being brought down.
        EventBus.getDefault().post(new ScrollToBottomMessage());

    } // scrollToBottom

    // 终止动画
    public void cancelAnimation() {
        // Does nothing before the first slide has started.
        if (animator != null) {
            animator.cancel();
        }
    }

    // 删除监听器
    public void removeListeners() {

        // 3. 恢复外部监听
        listView.setOnScrollListener(null);
        // Once the internal listeners are detached, the external ones set through the setters are
        // no longer called either.
        listView.setOnTouchListener(null);

    }

    // 恢复原始滚动偏移距离
    public void restoreScroll() {
        // scrollOffset is the last delta used by a scroll-driven slide, or -1 after a reset, and
        // adjustBottom ignores negative values.
        adjustBottom(scrollOffset);
    }

    // 调整底部
    public void adjustBottom(int offset) {
        // A bottom equal to the height means the panel's top is at 0, its rest position. A bottom
        // at or below minBottom means the panel is already fully raised.
        int bottom = bottomView.getBottom();
        // 0.只有底部布局大于滑动底部时
        // 1.只有之前滚动偏移超过设定值时
        // 2.只有底部布局遮盖过表头时
        if (bottom > minBottom && bottom != bottomView.getHeight() && offset >= 0) {
            // Raises the panel the rest of the way. After the next layout pass it scrolls the list
            // by the bottom edge of its first visible child and resets scrollOffset, so this runs
            // once per scroll.
            slideUp((bottom - minBottom), 100);

            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An empty list makes getChildAt(0) null, and the resulting exception is
                        // caught and printed, so the scroll is skipped.
                        int offset = listView.getChildAt(0).getBottom();
                        scrollOffset = -1;
                        listView.smoothScrollBy(offset, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    // 删除表头
    public void removeHeader() {
        // Removes the header only when the list has one. Unlike collapseHeader, it does not move
        // the panel.
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(headerView);
        }
    }

    // 设置自定义滚动监听器
    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    // 设置自定义触摸监听器
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    // 收起列表
    public void collapseHeader() {
        // The header is removed unconditionally, and then the panel rises by its distance above
        // minBottom. For example, bottom 300 and minBottom 20 give 280, which slideUp caps at
        // height minus minBottom.
        int bottom = bottomView.getBottom();

        // 1.删除表头
        listView.removeHeaderView(headerView);

        // 2.上浮互动视图
        if (bottom > minBottom) {
            slideUp((bottom - minBottom), 100);
        }
    }

    // 上浮
    private void slideUp(int distance, int duration) {
        // Does nothing when the panel's bottom is already below minBottom. The travel is capped at
        // height - minBottom, so distance 500 with height 260 and minBottom 20 moves 240. A frame
        // rate of 480 gives a 2 ms delay between frames.
        int bottom = bottomView.getBottom();
        int height = bottomView.getHeight();
        // 1 计算不同阶段的滚动距离
        if (bottom >= minBottom) {
            startAnimation(bottomView, bottomView.getTop(), bottomView.getTop() - Math.min(distance, height - minBottom),
                    80 * 6, duration);
        }
    }

    // 下滑
    private void slideDown(int distance, int duration) {
        // Always starts, with the same cap as slideUp. A frame rate of 560 gives a 1 ms frame
        // delay.
        int height = bottomView.getHeight();
        // 1 计算不同阶段的滚动距离
        startAnimation(bottomView, bottomView.getTop(), bottomView.getTop() + Math.min(distance, height - minBottom),
                80 * 7, duration);

    }

    // 开启动画滑行
    private void startAnimation(View targetView, int startY, int endY, int frameRate, long duration) {
        // The earlier animator is cancelled before it is replaced, so only one slide moves the
        // view and cancelAnimation reaches it. The first frame runs at once on the caller's thread.
        cancelAnimation();
        animator = new SlideAnimator(targetView, startY, endY, duration, frameRate);
        animator.run();
    }

    /**
     * 定时器，逐帧移动底部视图
     */
    class SlideAnimator implements Runnable {
        private View targetView;
        private int startY = 0;
        private int endY = 0;
        private long duration = 0;
        private int frameRate = 60;
        private int frameDelay = 0;
        private long startTime = -1;
        private int movedDistance;
        private boolean upward;
        private boolean cancelled;
        private LinearInterpolator interpolator = null;

        /**
         * frameDelay is 1000 / frameRate in whole milliseconds, so frameRate must not be 0. upward
         * is set when endY lies above startY.
         */
        public SlideAnimator(View targetView, int startY, int endY, long duration, int frameRate) {
            super();
            this.targetView = targetView;
            this.startY = startY;
            this.endY = endY;
            this.duration = duration;
            this.frameRate = frameRate;
            this.frameDelay = 1000 / this.frameRate;
            this.interpolator = new LinearInterpolator();
            if (((startY - endY) > 0)) {
                upward = true;
            }
        }

        /**
         * Sets a flag only. A frame already posted still runs, but it returns at once.
         */
        public void cancel() {
            this.cancelled = true;
        }

        /**
         * Each frame moves a fixed share of the total. The share is 10000 / duration, capped at
         * 100, divided by 1000. For example, 100 ms gives 0.1, so 260 px moves 26 px per frame
         * over ten frames, and 200 ms gives 0.05, or twenty frames. A duration of 0 throws
         * ArithmeticException.
         */
        @Override
        public void run() {
            if (!cancelled) {
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }
                float elapsedTime = Math.min(10000 / duration, 100);
                float totalDistance = (startY - endY);
                int delta = (int) (totalDistance * (interpolator.getInterpolation(elapsedTime / 1000)));
                // 向上过程中至少移动1个单位
                if (upward && delta == 0) {
                    delta = 1;
                }
                // 向下过程中至少移动-1个单位
                else if (!upward && delta == 0) {
                    delta = -1;
                }
                if (!(upward && delta < 0 || !upward && delta > 0)) {
                    int nextY = startY - delta;
                    int absTotalDistance = Math.abs(startY - endY);
                    // 距离溢出控制
                    if (movedDistance + Math.abs(delta) > absTotalDistance) {
                        // Trims the last step and keeps its direction, e.g. total 260, moved
                        // 250, delta 26 becomes 10 and delta -26 becomes -10.
                        delta = Integer.signum(delta) * (absTotalDistance - movedDistance);
                        movedDistance = absTotalDistance;
                    } else {
                        movedDistance += Math.abs(delta);
                    }
                    // A positive delta lowers topMargin and lifts the panel; a negative delta
                    // raises the margin and lowers the panel.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                    layoutParams.topMargin -= delta;
                    // 超出
                    if (Math.abs(layoutParams.topMargin) >= bottomView.getHeight() - minBottom) {
                        // At the limit the margin is pinned. Moving upward it stops at -(height -
                        // minBottom) and posts ScrollToTopMessage; moving downward it is set to 0.
                        if (upward) {
                            layoutParams.topMargin = -(bottomView.getHeight() - minBottom);
                            EventBus.getDefault().post(new ScrollToTopMessage());
                        }
                        // 底部
                        else {
                            layoutParams.topMargin = 0;
                        }
                    }
                    bottomView.setLayoutParams(layoutParams);
                    // 未完成则继续滚动
                    if (movedDistance < absTotalDistance) {
                        targetView.postDelayed(this, frameDelay);
                    }
                }
            }
        }

        /**
         * Unlike cancel, removes a frame already queued on the target view, so no further run
         * happens.
         */
        public void stop() {
            targetView.removeCallbacks(this);
        }
    }

    // 内部滚动监听器
    private AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener() {
        // 上次滚动偏移
        private int lastOffset;
        // 上一次可见首项
        private int lastFirstVisible = 0;
        // Time of the last change of the first visible item. Starting at 0 makes the first
        // measured speed close to zero.
        private long lastTime = 0;
        // Items per second, computed as 1000 over the milliseconds since the previous change. A
        // change after 40 ms gives 25, which is above the threshold of 20 used in onScroll.
        private double scrollSpeed = 0;
        // Starts at 0, the value of SCROLL_STATE_IDLE, so no slide happens before the first state
        // change.
        private int scrollState = 0;

        // 1.监听到滑动状态变化时
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // 1.1 处理外部监听
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }

            // 1.2 记录滚动状态
            this.scrollState = scrollState;

            // 当停止滚动之后，恢复底部滚动
            if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // When the list comes to rest, restoreScroll completes any partial slide that
                // scrolling started.
                restoreScroll();
            }
        }

        // Logs every call. It then removes the spacer when the spacer scrolls out, or when the
        // list scrolls back while the panel is fully raised. Finally it measures speed and slides
        // the panel up by any increase in offset.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            Log.i("Main2Activity", firstVisibleItem+"||"+visibleItemCount+"||"+totalItemCount);

            // 3. 是否需要立刻隐藏表头
            if (lastFirstVisible == 0 && firstVisibleItem == 1 && headerAdded) {
                // The first visible item moving from 0 to 1 means the spacer has scrolled off.
                // headerAdded becomes false, so this happens once until the header is added again.
                listView.removeHeaderView(headerView);
                listView.setSelection(0);
                headerAdded = false;
            } else if (lastFirstVisible > firstVisibleItem && headerAdded && (bottomView.getBottom() <= minBottom)) {
                listView.removeHeaderView(headerView);
                // 2.4 标记
                headerAdded = false;
            }
            // 3. 记录上次可见项
            if (lastFirstVisible != firstVisibleItem) {
                long now = System.currentTimeMillis();
                // The cast makes this a floating-point division, so equal timestamps give Infinity
                // rather than an exception.
                scrollSpeed = (double) 1 / (now - lastTime) * 1000;
                lastTime = now;
            }
            // 4. 滚动调整偏移量
            int offset = computeOffset();
            // 4.1 只有在上次滚动有偏移且当前仍在滚动时,只有在滑动到一定距离后才调整底部高度
            int delta = offset - lastOffset;
            // Only a growing offset during a scroll moves the panel, and only while dragging or
            // when items change faster than 20 per second, as in a fling. The delta is kept as
            // scrollOffset for restoreScroll.
            if (delta > 0 && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (touchState == STATE_DRAGGING || scrollSpeed > 20) {
                    slideUp(delta, 100);
                    scrollOffset = delta;
                }
            }
            // 4.2 更新偏移量
            lastOffset = offset;
            // 5.更新上次滚动项
            lastFirstVisible = firstVisibleItem;
        }

        // 计算滚动偏移值
        public int computeOffset() {
            // Estimates the total scroll as the hidden part of the first child plus all rows above
            // it, treating every row as tall as the first visible one. For example, position 3,
            // height 100 and top -40 give 340, and an empty list gives 0.
            int offset = 0;
            View child = listView.getChildAt(0);
            if (child != null) {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int top = -child.getTop();
                offset = top + firstVisiblePosition * child.getHeight();
            }
            return offset;
        }
    };

    // 内部触摸监听器器
    private View.OnTouchListener internalTouchListener = new View.OnTouchListener() {

        // Returns false after recording the state, so the list still handles the touch itself.
        // touchState is what onScroll checks to detect dragging.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 0. 处理外部监听
            if (touchListener != null) {
                touchListener.onTouch(v, event);
            }
            // 1.监听触摸状态
            switch (event.getAction()) {
                // 1.1 按下此时
                case MotionEvent.ACTION_DOWN:
                    touchState = STATE_PRESSED;
                    touchY = event.getY();
                    // A new press clears the scrolledToBottom flag set by scrollToBottom.
                    scrolledToBottom = false;
                    break;
                // 1.2 移动时
                case MotionEvent.ACTION_MOVE:
                    // 记录面板开始滑动的坐标
                    touchY = event.getY();
                    touchState = STATE_DRAGGING;
                    break;
                // 1.3 松开时
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    // Up, outside and cancel all count as a release, and touchY goes back to 0.
                    touchState = STATE_RELEASED;
                    touchY = 0;
                    break;
            }
            return false;
        }
    };

}
