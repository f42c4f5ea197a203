/*
 * Builds a row of tappable cells, one per SwipeMenuItem taken from the given menu, each holding an
 * optional icon above an optional title. A tap on a cell is passed to the registered
 * OnSwipeItemClickListener along with the cell's index, but only while the SwipeLock given through
 * setLayout reports open. The position field is only stored and returned for callers. setLayout
 * must have been called before a click arrives once a listener is set, because onClick reads the
 * lock.
 */
package cn.landabex.houlai.common.widget.swipemenu;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    private SwipeMenuListView listView;
    private SwipeMenu menu;
    private OnSwipeItemClickListener listener;
    private SwipeLock swipeLock;
    private int position;
    /**
     * Field initializers run after super() but before the rest of the constructor body, so this
     * colour is already set when the constructor's createItem calls paint each cell with it.
     */
    private int backgroundColor=Color.rgb(0xBC, 0xB4, 0xA8);
    
    public int getPosition()
    {
    	return position;
    }
    
    public void setPosition(int position)
    {
    	this.position=position;
    }

    /**
     * No orientation is set, so the LinearLayout default (horizontal) lays the cells side by side.
     */
    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.listView = listView;
        this.menu = menu;
        List<SwipeMenuItem> items = menu.getMenuItems();
        // The running index becomes each cell's view id; three items get ids 0, 1 and 2, which
        // onClick later reports as the item index.
        int i = 0;
        for (SwipeMenuItem item : items) {
            createItem(item, i++);
        }
        // Each cell now holds its own icon and title views, so the list obtained from the menu is
        // emptied once they are built.
        items.clear();
    }

    private void createItem(SwipeMenuItem item, int id) {
        // The width comes from the item and the height fills the row.
        LayoutParams params = new LayoutParams(
                item.getWidth(), LayoutParams.MATCH_PARENT);
        LinearLayout parent = new LinearLayout(getContext());
        parent.setId(id);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(VERTICAL);
        parent.setLayoutParams(params);
        parent.setBackgroundColor(backgroundColor);
        parent.setOnClickListener(this);
        addView(parent);

        // The icon is added before the title, so in the vertical cell it sits above it; an item
        // with neither yields an empty coloured cell.
        if (item.getIcon() != null) {
            parent.addView(createIconView(item));
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            parent.addView(createTitleView(item));
        }

    }

    private ImageView createIconView(SwipeMenuItem item) {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(item.getIcon());
        return iv;
    }

    private TextView createTitleView(SwipeMenuItem item) {
        TextView tv = new TextView(getContext());
        tv.setText(item.getTitle());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(item.getTitleSize());
        tv.setTextColor(item.getTitleColor());
        return tv;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no listener is set or the lock reports closed.
        if (listener != null && swipeLock.isOpen()) {
            listener.onItemClick(this, menu, v.getId());
        }
    }

    public OnSwipeItemClickListener getOnSwipeItemClickListener() {
        return listener;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public static interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    public void setLayout(SwipeLock toggleLock) {
        this.swipeLock = toggleLock;
    }

}
