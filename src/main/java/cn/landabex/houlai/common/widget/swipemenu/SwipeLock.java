/*
 * Stacks a menu view under a content view and moves both with translationX from one shared offset.
 * The offset runs from 0 (closed) to minus the menu's width (fully open). The list calls swipe
 * during a drag and settle at its end, while close and onLayout reset the offset or apply it
 * again.
 */
package cn.landabex.houlai.common.widget.swipemenu;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * One row of a SwipeMenuListView: the adapter's row above its menu. Swiping left slides the row
 * aside and the menu in from the right; the menu's buttons answer only while it is open.
 */
public class SwipeLock extends FrameLayout {

    private View contentView;
    private SwipeMenuView menuView;
    private boolean open;
    private float offset;

    public SwipeLock(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        menuView.setLayout(this);
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuView getMenuView() {
        return menuView;
    }

    public boolean isOpen() {
        return open;
    }

    /** Follows a horizontal drag of dx pixels from where the touch went down. */
    void swipe(float dx) {
        int width = menuView.getWidth();
        // The drag is measured from the current state and clamped; with a 200-pixel menu, a closed
        // row dragged by -150 gives -150, an open row dragged by +50 gives -150, and a drag past
        // either end stops at 0 or -200.
        offset = Math.max(-width, Math.min(0, dx - (open ? width : 0)));
        apply();
    }

    /** Ends a drag: the menu stays open when more than half of it is shown. */
    void settle() {
        // With a 200-pixel menu, -150 opens and snaps to -200, while -80 closes and snaps to 0.
        open = offset < -menuView.getWidth() / 2f;
        offset = open ? -menuView.getWidth() : 0;
        apply();
    }

    public void close() {
        open = false;
        offset = 0;
        apply();
    }

    private void apply() {
        contentView.setTranslationX(offset);
        // The menu is placed at the right edge, so adding its width hides it off to the right at
        // offset 0 and shows it fully at minus its width.
        menuView.setTranslationX(menuView.getWidth() + offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Widths can change on layout, so an open row's offset follows the new width and both
        // translations are applied again.
        if (open) {
            offset = -menuView.getWidth();
        }
        apply();
    }
}
