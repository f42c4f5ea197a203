// Stand-in for the pull-to-refresh library's GridViewWithHeaderAndFooter (stubs/android): the grid inside
// PullToRefreshGridViewWithHeader. The app adds no header or footer views, so it is a plain GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {
    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
