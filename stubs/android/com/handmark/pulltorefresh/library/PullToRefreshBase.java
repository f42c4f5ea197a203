// Stand-in for the pull-to-refresh library's PullToRefreshBase (stubs/android): a vertical layout with a
// header indicator, the refreshable view and a footer indicator. Pulling down while the view is at its
// top (or up while at its bottom) far enough and letting go calls the OnRefreshListener2, and the
// indicator stays until onRefreshComplete. BOTH, the mode the app sets, is the only one.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A pull moves the indicator by half the finger's travel. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int indicatorHeight;
    private final int touchSlop;
    private OnRefreshListener2<T> listener;
    private float startY;
    /** 1 while pulling down at the top, -1 while pulling up at the bottom, 0 otherwise. */
    private int pulling;
    private int distance;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicatorHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = indicator(context);
        footer = indicator(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView indicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * This stub ignores the mode and always accepts both pulls. In the library, setMode sets which
     * pulls the view accepts, such as only from the start or only from the end.
     */
    public void setMode(Mode mode) {
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        show(header, 0, null);
        show(footer, 0, null);
    }

    /** Starts a pull when the finger has moved past the slop in a direction the view allows. */
    private boolean startPull(float y) {
        float dy = y - startY;
        if (dy > touchSlop && isReadyForPullStart()) {
            pulling = 1;
        } else if (dy < -touchSlop && isReadyForPullEnd()) {
            pulling = -1;
        }
        return pulling != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return pulling != 0 || startPull(ev.getY());
            default:
                return pulling != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = 0;
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0 && !startPull(ev.getY())) {
                    return true;
                }
                distance = (int) Math.max(0, pulling * (ev.getY() - startY) / FRICTION);
                boolean far = distance >= indicatorHeight;
                if (pulling > 0) {
                    show(header, distance, far ? "松开刷新" : "下拉刷新");
                } else {
                    show(footer, distance, far ? "松开加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != 0 && distance >= indicatorHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refresh(pulling > 0);
                } else {
                    onRefreshComplete();
                }
                distance = 0;
                return true;
            default:
                return true;
        }
    }

    private void refresh(boolean fromStart) {
        refreshing = true;
        if (fromStart) {
            show(header, indicatorHeight, "正在刷新…");
        } else {
            show(footer, indicatorHeight, "正在加载…");
        }
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private static void show(TextView indicator, int height, String text) {
        if (text != null) {
            indicator.setText(text);
        }
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.height = height;
        indicator.setLayoutParams(params);
    }
}
