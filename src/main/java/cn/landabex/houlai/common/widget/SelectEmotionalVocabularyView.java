/*
 * Scatters up to eleven keyword TextViews over the view and replaces them in rounds with fly-in
 * and fly-out animations. startEmotionalAnimation() spaces rounds by the duration, sends the
 * current children out with animateOutChildren() and builds the new round in layoutKeywords().
 * onGlobalLayout() retries that layout whenever the size changes, which only has an effect while a
 * requested round has not yet been placed. layoutKeywords() gives each keyword its own grid column
 * and row slot and splits the views into those above and below the centre. arrangeRow() then pulls
 * each half toward the centre before adding and animating it. Positions travel in each view's tag
 * as an int array of left, top, width and distance from the centre.
 */
package cn.landabex.houlai.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

/**
 * 随机分布情绪关键词，并带有飞入飞出动画的视图
 */
public class SelectEmotionalVocabularyView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener
{

    /**
     * Each constructor runs init(), which also creates this view's animations below.
     */
    public SelectEmotionalVocabularyView(Context context)
    {
        super(context);
        init();
    }

    public SelectEmotionalVocabularyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SelectEmotionalVocabularyView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /*** 最大关键词数量 */
    public static final int MAX_KEYWORDS = 11;
    /*** 文字最大 */
    public static final int MAX_TEXT_SIZE = 28;
    /*** 文字最小 */
    public static final int MIN_TEXT_SIZE = 26;

    /**
     * 自上而下移出 in 表示动画划入时的效果,out表示划出时的效果：（消失为） 淡入划入 DIRECTION_TOP translate fadeOut(0~1) 淡出划出
     * translate fadeIn(1~0) 缩小 DIRECTION_TOP scale
     */
    public static final int DIRECTION_NONE = 0, DIRECTION_TOP = 1, DIRECTION_BOTTOM = 2, DIRECTION_CENTER = 3, ANIM_IN_FADE = 1, ANIM_OUT_FADE = 2, ANIM_IN_SCALE = 1, ANIM_OUT_SCALE = 2, ANIM_IN_ZOOM = 3, ANIM_OUT_ZOOM = 4;

    /**
     * Each instance has its own animations, so one view's animations never restart or take the
     * duration of another's.
     */
    private Interpolator interpolator;

    /**
     * Animation kinds for the next round's incoming and outgoing views. Both stay 0 until a
     * DIRECTION_TOP or DIRECTION_BOTTOM start, and 0 matches no case in createAnimationSet(),
     * which then returns a set with no animations.
     */
    private int inAnimationType, outAnimationType;
    private AlphaAnimation fadeInAnimation, fadeOutAnimation;
    private ScaleAnimation scaleInAnimation, scaleOutAnimation, zoomInAnimation, zoomOutAnimation;

    /**
     * Time of the last layout that actually placed views. startEmotionalAnimation() refuses a new
     * round until more than duration milliseconds have passed since it.
     */
    private long lastStartTime;
    private long duration;
    /**
     * Set by startEmotionalAnimation() and cleared by the layout that uses it, so each request
     * places keywords once. If the view has no size yet it stays set, and onGlobalLayout()
     * performs the layout later.
     */
    private boolean canLayout;

    /**
     * Last size seen by onGlobalLayout(). It is zero until the first layout pass, and while it is
     * zero layoutKeywords() does nothing.
     */
    private int layoutWidth, layoutHeight;
    private Vector<String> keywords;

    private Random random;

    /**
     * Both entries are the same color, so the random pick in layoutKeywords() always yields it.
     */
    private int textColors[] =
    {
            Color.rgb(51, 181, 229), Color.rgb(51, 181, 229)
    };
    /**
     * Passed to TextView.setTextSize(), so these are scaled pixels; one is picked at random for
     * each keyword.
     */
    private int textSizes[] =
    {
            26, 27, 28
    };
    /**
     * Attached to views as they are created, so changing it only reaches the next round's views.
     */
    private View.OnClickListener onItemClickListener;

    public long getDuration()
    {
        return duration;
    }

    /**
     * Besides setting the animation length, this is the minimum gap between accepted
     * startEmotionalAnimation() calls. It only affects animations created after the call.
     */
    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    /**
     * Once MAX_KEYWORDS are held, the keyword is rejected and false is returned. Duplicates are
     * accepted.
     */
    public boolean addKeyword(String keyword)
    {
        if (keywords.size() < MAX_KEYWORDS)
        {
            return keywords.add(keyword);
        }
        return false;
    }

    /**
     * Returns true only when a new round was laid out. A call within duration of the last layout
     * does nothing and returns false. A direction other than TOP or BOTTOM keeps the previous
     * animation types.
     */
    public boolean startEmotionalAnimation(final int direction)
    {
        boolean ret = false;
        if (System.currentTimeMillis() - lastStartTime > duration)
        {
            canLayout = true;
            if (direction == DIRECTION_TOP)
            {
                inAnimationType = ANIM_IN_FADE;
                outAnimationType = ANIM_OUT_ZOOM;
            }
            else if (direction == DIRECTION_BOTTOM)
            {
                inAnimationType = ANIM_IN_ZOOM;
                outAnimationType = ANIM_OUT_FADE;
            }
            // 消失动画
            animateOutChildren();
            // 重新布局
            ret = layoutKeywords();
        }
        return ret;
    }

    /**
     * 收回动画
     */
    private void animateOutChildren()
    {
        // Walks backwards because removeView() shifts later children down. Views hidden at the end
        // of the previous round's exit are removed here. Each still-visible view gets the exit
        // animation and is hidden and made unclickable when it ends, so it is removed on the next
        // call.
        for (int i = getChildCount() - 1; i >= 0; --i)
        {
            // Every child is assumed to be a TextView, since layoutKeywords() creates them that
            // way; any other child type fails this cast.
            final TextView view = (TextView) getChildAt(i);
            if (view.getVisibility() == GONE)
            {
                removeView(view);
            }
            else
            {
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Only left, top and width are passed; createAnimationSet() reads no more than the
                // first three entries.
                final Animation animation = createAnimationSet(new int[]
                {
                        lp.leftMargin, lp.topMargin, view.getWidth()
                }, layoutWidth >> 1, layoutHeight >> 1, outAnimationType);
                view.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        view.setOnClickListener(null);
                        view.setClickable(false);
                        view.setVisibility(View.GONE);
                    }
                });

            }
        }
    }

    /**
     * 获得点的位置，以及相关的数据信息封装，并生成相应的View
     */
    private boolean layoutKeywords()
    {
        // Needs a known size, at least one keyword and a pending request. Clearing canLayout first
        // makes later onGlobalLayout() calls do nothing until the next request.
        if (layoutWidth > 0 && layoutHeight > 0 && keywords != null && keywords.size() > 0 && canLayout)
        {
            canLayout = false;
            lastStartTime = System.currentTimeMillis();
            final int halfX = layoutWidth >> 1, halfY = layoutHeight >> 1;
            final int len = keywords.size();
            // x方向的步长
            final int stepX = (layoutWidth) / len;
            // y方向的步长
            final int stepY = layoutHeight / len;
            // new 出一个 LinkedList 来存储 x 和 y 的值
            final LinkedList<Integer> listX = new LinkedList<Integer>();
            final LinkedList<Integer> listY = new LinkedList<Integer>();
            // Example: width 1080, height 1200 and 10 keywords give stepX 108 and stepY 120. listX
            // then holds 0, 108 up to 972, and listY holds 30, 150 up to 1110, each row a quarter
            // step below the top of its band.
            for (int i = 0; i < len; i++)
            {
                listX.add(i * stepX);
                listY.add((i * stepY + (stepY >> 2)));
            }
            // 获取上下两列列表
            final LinkedList<TextView> topList = new LinkedList<TextView>();
            final LinkedList<TextView> bottomList = new LinkedList<TextView>();
            String keyword;
            for (int i = 0; i < len; i++)
            {
                // pickPosition() removes the slots it picks from listX and listY, so each column
                // and each row is used by exactly one keyword.
                keyword = keywords.get(i);
                // 获取点的位置 x y
                final int addition[] = pickPosition(random, listX, listY, stepX);

                final TextView view = new TextView(getContext());
                // This fixed 480 by 30 size only lasts until arrangeRow() adds the view with
                // wrap-content parameters.
                FrameLayout.LayoutParams mLayoutParams=new FrameLayout.LayoutParams(480,30);
                view.setLayoutParams(mLayoutParams);
                view.setOnClickListener(onItemClickListener);
                view.setText(keyword);
                view.setTextColor(textColors[random.nextInt(textColors.length)]);
                view.setTextSize(textSizes[random.nextInt(textSizes.length)]);
                view.setGravity(Gravity.CENTER);
                view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                view.setSingleLine(true);
                // Width is measured after the random text size is set. It is stored as addition[2]
                // and used for the overlap tests and the animations.
                int w = (int) Math.ceil(view.getPaint().measureText(keyword));
                addition[2] = w;
                // 设置 x
                if (addition[0] + w > layoutWidth - (stepX >> 1))
                {
                    // A view whose right edge would pass the point half a step from the right
                    // border is pulled left. Example: x 972, w 200 and stepX 108 in width 1080
                    // give 772 plus 0 to 53.
                    addition[0] = layoutWidth - w - stepX + random.nextInt(stepX >> 1);
                }
                else if (addition[0] == 0)
                {
                    // A view in the first column is moved off the left edge to between a third of
                    // a step and just under a full step, e.g. 36 to 107 for stepX 108.
                    addition[0] = Math.max(random.nextInt(stepX), stepX / 3);
                }

                // 设置相对于中心点的距离
                addition[3] = Math.abs(addition[1] - halfY);
                view.setTag(addition);
                // A view exactly on the centre row goes to the top list.
                if (addition[1] > halfY)
                {
                    bottomList.add(view);
                }
                else
                {
                    topList.add(view);
                }
            }
            // add top
            arrangeRow(topList, halfX, halfY, stepY);
            // add bottom
            arrangeRow(bottomList, halfX, halfY, stepY);
            return true;
        }
        return false;
    }

    /**
     * 调整各View的 y 值，并添加到布局中
     * @param dstList
     * @param centerX
     * @param centerY
     * @param minSpace
     */
    private void arrangeRow(LinkedList<TextView> dstList, final int centerX, final int centerY, final int minSpace)
    {
        // 数据的大小
        final int size = dstList.size();
        // Sorting by distance from the centre means each view only needs to be compared with views
        // already placed nearer the centre.
        sortByOffset(dstList, size);

        // y轴之间距离的处理，y轴的值，表示手机页面的上下按序排列的标签分布
        for (int i = 0; i < size; i++)
        {
            final TextView view = dstList.get(i);
            // 获取点的位置 x y
            final int addition[] = (int[]) view.getTag();
            // 获取偏移量，即相对于中心点的 Y 轴距离
            int tempY = addition[1], offset = tempY - centerY, absOffset = Math.abs(offset), spaceY = absOffset;
            // Scans the placed views starting from the one placed last, which is the farthest of
            // them from the centre. It stops at the first view on the same side whose horizontal
            // span overlaps this one, and spaceY becomes the vertical gap to it. If none overlaps,
            // spaceY stays the distance to the centre.
            for (int j = i - 1; j >= 0; --j)
            {
                final TextView another = dstList.get(j);
                final int[] cur = (int[]) another.getTag();
                final int curLeft = cur[0], curTop = cur[1], curRight = curLeft + cur[2];
                int y = curTop - centerY;
                // 存在重叠的区域吗
                if (y * offset > 0 && overlaps(curLeft, curRight, addition[0], addition[0] + addition[2]))
                {
                    spaceY = Math.abs(addition[1] - curTop);
                    // A gap already within one row step, for a view off the centre row, leaves the
                    // view where it is.
                    if (spaceY <= minSpace && absOffset > 0)
                    {
                        spaceY = 0;
                    }
                    break;
                }
            }
            // 处理Y的值
            if (spaceY > minSpace)
            {
                // Moves the view toward the centre by between half and all of the excess over
                // minSpace. Example: centre 600, minSpace 120 and top 870 with nothing overlapping
                // give spaceY 270 and excess 150, so the move is 75 to 149 and the view ends at
                // 721 to 795. offset is nonzero here, because a zero offset leaves spaceY at 0.
                int rand = spaceY - minSpace;
                rand = Math.max(random.nextInt(rand), rand >> 1) * offset / Math.abs(offset);
                // Moving the view changes its distance from the centre, so addition[3] is
                // refreshed and the placed views are re-sorted for the scans of later views.
                addition[1] -= rand;
                // 对绝对值的处理
                addition[3] = Math.abs(addition[1] - centerY);
                // 重新排序
                sortByOffset(dstList, i + 1);
            }
            // The final position becomes the top-left margins of wrap-content parameters, which
            // replace the ones set in layoutKeywords().
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = addition[0];
            lp.topMargin = addition[1];
            addView(view, lp);
            final Animation animation = createAnimationSet(addition, centerX, centerY, inAnimationType);
            view.startAnimation(animation);
        }
    }

    /**
     * Builds one entry or exit animation for a keyword from its left, top and width, measured
     * against the layout centre, and applies duration to the whole set. The member alpha and scale
     * animations are reused in every set, and the scales pivot on the view's top-left corner. Fade
     * kinds travel between twice the offset of the view's centre from the layout centre and the
     * view's place; e.g. left 100, width 200 and centre x 540 start the entry at x offset −680.
     * Zoom kinds move the top-left corner between the centre and its place. Any other type gives
     * an empty set.
     */
    public AnimationSet createAnimationSet(int[] add, final int centerX, final int centerY, final int animType)
    {
        // Passing true makes the children share the set's decelerating interpolator.
        final AnimationSet set = new AnimationSet(true);
        set.setInterpolator(interpolator);
        if (animType == ANIM_IN_FADE)
        {
            set.addAnimation(fadeInAnimation);
            set.addAnimation(scaleInAnimation);
            set.addAnimation(new TranslateAnimation((add[0] + (add[2] >> 1)-centerX)<<1, 0, (add[1] -centerY)<<1, 0));
        }
        else if (animType == ANIM_OUT_FADE)
        {
            set.addAnimation(fadeOutAnimation);
            set.addAnimation(scaleOutAnimation);
            set.addAnimation(new TranslateAnimation(0, (add[0] + (add[2] >> 1)-centerX)<<1, 0, (add[1] -centerY)<<1));
        }
        else if (animType == ANIM_OUT_ZOOM)
        {
            set.addAnimation(fadeOutAnimation);
            set.addAnimation(zoomOutAnimation);
            set.addAnimation(new TranslateAnimation(0, -add[0] + centerX, 0, -add[1] + centerY));
        }
        else if (animType == ANIM_IN_ZOOM)
        {
            set.addAnimation(fadeInAnimation);
            set.addAnimation(zoomInAnimation);
            set.addAnimation(new TranslateAnimation(-add[0] + centerX, 0, -add[1] + centerY, 0));
        }
        set.setDuration(duration);
        return set;
    }

    /**
     * Exchange sort of the first len views by addition[3], nearest to the centre first. Entries
     * past len are left alone.
     */
    private void sortByOffset(LinkedList<TextView> dstList, final int len)
    {
        TextView temp;
        for (int i = 0; i < len; i++)
        {
            for (int k = 1 + i; k < len; k++)
            {
                if (((int[]) dstList.get(k).getTag())[3] < ((int[]) dstList.get(i).getTag())[3])
                {
                    temp = dstList.get(i);
                    dstList.set(i, dstList.get(k));
                    dstList.set(k, temp);
                }
            }
        }
    }

    /**
     * Inclusive test of the horizontal spans [srcL, srcR] and [dstL, dstR]; spans that only touch
     * count as overlapping.
     */
    private boolean overlaps(final int srcL, final int srcR, final int dstL, final int dstR)
    {
        return (dstL >= srcL && dstL <= srcR) || (dstR >= srcL && dstR <= srcR) || (srcL >= dstL && srcL <= dstR) || (srcR >= dstL && srcR <= dstR);
    }

    /**
     * Returns {x, y, 0, 0}: a random remaining column and a random remaining row, each removed
     * from its list. The lists must not be empty; layoutKeywords() fills each with len entries and
     * calls this len times.
     */
    private int[] pickPosition(Random random, LinkedList<Integer> listX, LinkedList<Integer> listY, int stepX)
    {
        final int coordinate[] =
        {
                // x , y, w, spaceFromCenter
                0, 0, 0, 0
        };
        // 给x 赋值
        coordinate[0] = listX.remove(random.nextInt(listX.size()));
        // 给 Y 赋值
        coordinate[1] = listY.remove(random.nextInt(listY.size()));
        return coordinate;
    }

    @Override
    public void onGlobalLayout()
    {
        // Only a change of size starts a layout attempt, and layoutKeywords() only acts while a
        // request is pending.
        int width = getWidth(), height = getHeight();
        if (layoutWidth != width || layoutHeight != height)
        {
            layoutWidth = width;
            layoutHeight = height;
            layoutKeywords();
        }
    }

    /**
     * Returns the live vector, so changes made to it alter what the next round lays out.
     */
    public Vector<String> getKeywords()
    {
        return keywords;
    }

    public void clearKeywords()
    {
        keywords.clear();
    }

    /**
     * Unlike addKeyword(), this does not enforce MAX_KEYWORDS.
     */
    public void setKeywords(ArrayList<String> keywords)
    {
        this.keywords.clear();
        this.keywords.addAll(keywords);
    }

    /**
     * Removes all children at once, including ones still animating in or out.
     */
    public void clearViews()
    {
        removeAllViews();
    }

    public void setOnItemClickListener(OnClickListener l)
    {
        onItemClickListener = l;
    }

    /**
     * Registers the global-layout listener so the view learns its size after the first layout
     * pass. The animations created here are shared by every set this view builds.
     */
    private void init()
    {
        lastStartTime = 0;
        duration = DEFAULT_DURATION;
        random = new Random();
        keywords = new Vector<String>(MAX_KEYWORDS);
        // 记录View的宽和高的变化
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        // fadeIn
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // fadeOut
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        // scale in
        scaleInAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f);
        // scale out
        scaleOutAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f);
        // zoom in
        zoomInAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
        // zoom out
        zoomOutAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);

    }

    public static final long DEFAULT_DURATION = 800;
}
