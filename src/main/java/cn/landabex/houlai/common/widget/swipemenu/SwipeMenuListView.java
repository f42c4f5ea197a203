/*
 * Wraps any adapter given to setAdapter in MenuAdapter, so each row is a SwipeLock holding the
 * adapter's view and a menu filled by the MenuCreator. dispatchTouchEvent sees each gesture before
 * the list does: it takes over a mostly horizontal drag on a row, feeds it to that row and records
 * the row left open in openView. A down on another row, reuse of the open row's view, or a menu
 * button tap closes the open row.
 */
package cn.landabex.houlai.common.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu of buttons (made by the MenuCreator) when swiped to the left.
 * A tap on a button reaches the OnMenuItemClickListener with the row's position; one row is open
 * at a time.
 */
public class SwipeMenuListView extends ListView {

    public interface MenuCreator {
        void create(SwipeMenu menu);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private MenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Holds the row under the current gesture's down event, or null when the down landed outside
     * any SwipeLock.
     */
    private SwipeLock touchView;
    private SwipeLock openView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new MenuAdapter(adapter));
    }

    public void closeMenu() {
        if (openView != null) {
            openView.close();
            openView = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives INVALID_POSITION (-1) when no row is under the touch; the
                // index is then out of range, getChildAt returns null and touchView becomes null.
                View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchView = row instanceof SwipeLock ? (SwipeLock) row : null;
                // A down on the open row leaves it open so the same drag can close it; a down
                // anywhere else closes it first.
                if (openView != touchView) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag takes over only once it passes the touch slop and is more horizontal than
                // vertical. With a slop of 16, a move of 20 right and 5 down starts a swipe, but
                // 20 right and 30 down is left to the list.
                if (!swiping && touchView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The row and the list let go of the touch: it is a swipe now, no tap or scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchView.swipe(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a swipe snaps the row and returns true so the up is not delivered as a
                // tap; a gesture that never became a swipe falls through to the list unchanged.
                if (swiping) {
                    swiping = false;
                    touchView.settle();
                    openView = touchView.isOpen() ? touchView : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Wraps each row of the list's adapter in a SwipeLock with its menu. */
    private class MenuAdapter implements ListAdapter, SwipeMenuView.OnSwipeItemClickListener {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is either null or a view this adapter returned earlier, and every such
            // view is a SwipeLock.
            SwipeLock lock = (SwipeLock) convertView;
            View content = adapter.getView(position, lock == null ? null : lock.getContentView(), parent);
            // A new SwipeLock and menu are built when nothing was recycled or when the inner
            // adapter made a new content view, so the MenuCreator runs once per row view, not once
            // per position.
            if (lock == null || content != lock.getContentView()) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                SwipeMenuView menuView = new SwipeMenuView(menu, SwipeMenuListView.this);
                menuView.setOnSwipeItemClickListener(this);
                lock = new SwipeLock(content, menuView);
            } else if (lock == openView) {
                closeMenu();
            }
            // This is set on every call so that a button tap reports the position the row shows
            // now.
            lock.getMenuView().setPosition(position);
            return lock;
        }

        @Override
        public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
            // The menu closes before the listener runs, so the listener sees no open row.
            closeMenu();
            if (menuItemClickListener != null) {
                menuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the inner adapter, so its data-change notices reach the
            // list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
