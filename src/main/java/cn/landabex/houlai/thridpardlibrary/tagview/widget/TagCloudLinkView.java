/*
 * Lays out tag words left to right, starting a new line when the next tag would pass the right
 * padding, with a fixed gap between tags and between lines. setTags rebuilds one TextView per tag;
 * onMeasure and onLayout then run the same wrapping walk, the first to size the view and the
 * second to place the children, so the two must change together.
 */
package cn.landabex.houlai.thridpardlibrary.tagview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.thridpardlibrary.tagview.entity.Tag;

import java.util.ArrayList;

/**
 * Shows words as tags that wrap from line to line; a tap on one reports it to the listener.
 */
public class TagCloudLinkView extends ViewGroup {

    public interface OnTagSelectListener {
        void onTagSelected(Tag tag, int position);
    }

    /**
     * Holds its own list, so later changes to the list passed to setTags don't alter the tags
     * shown.
     */
    private final ArrayList<Tag> mTags = new ArrayList<Tag>();
    private OnTagSelectListener mSelectListener;
    private int mSpacing;

    public TagCloudLinkView(Context context) {
        this(context, null);
    }

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, used both between tags and between lines; e.g. density 2 gives 16 px.
        mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Replaces the tags shown.
     */
    public void setTags(ArrayList<Tag> tags) {
        mTags.clear();
        mTags.addAll(tags);
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mTags.size(); i++) {
            final Tag tag = mTags.get(i);
            // Captured in each pass so every click listener reports its own index.
            final int position = i;
            // Inflated with this view as parent but not attached, so the layout's parameters
            // apply; addView attaches it below.
            TextView tagView = (TextView) inflater.inflate(R.layout.tag, this, false);
            tagView.setText(tag.getText());
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectListener != null) {
                        mSelectListener.onTagSelected(tag, position);
                    }
                }
            });
            addView(tagView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width means no limit, so every tag stays on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Measured with no limit, so each tag takes its natural size and one wider than the
            // view is not shrunk.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > left padding test keeps a too-wide first tag on its line instead of leaving
            // an empty line; e.g. width 300, padding 0, gap 16: tags 120 and 150 share a line (136
            // + 150 = 286), then a tag of 40 wraps since 302 + 40 > 300.
            if (x + child.getMeasuredWidth() > maxWidth - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last line's height, which the loop never folds into y.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Breaks lines against the width actually given, r - l, reusing the children's sizes
        // measured in onMeasure.
        int maxWidth = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x + child.getMeasuredWidth() > maxWidth - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            // Positions are relative to this view, so the first line starts at the top and left
            // padding.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
