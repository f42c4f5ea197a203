/*
 * Draws one line of text with a colour band sweeping across it. The text is drawn once into an
 * ALPHA_8 bitmap used as a mask, and onDraw() paints that mask with a LinearGradient shader.
 * slideRunnable, started from the constructor on a Handler, rebuilds the shader every 100 ms at a
 * growing offset and invalidates the view. Once markStopped() has been called, its next run
 * recycles the bitmaps instead. The bitmaps are static, one per mode, so all instances of a mode
 * share the bitmap built by whichever instance creates it, with that instance's text and size.
 */
package cn.landabex.houlai.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.view.DensityUtils;

/**
 * 带有流动渐变效果的文字视图
 */
public class SlideView extends View
{

    private String TAG = "GradientView";
    private int startOffset = -400;
    private int currentOffset = 0;
    /**
     * Range of the gradient's end x: it grows by offsetStep from 0 and, on reaching maxOffset,
     * restarts at minOffset. With the default width 171, maxOffset is 171 and minOffset 57, so
     * after the first pass it cycles through 57, 77 up to 157.
     */
    private int maxOffset;
    private int minOffset = 100;
    private int offsetStep = 20;
    private Shader gradientShader;
    private Paint paint = new Paint();
    private int defaultWidth = 150;
    private String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private int bitmapWidth = 171;
    private int bitmapHeight = 171;
    private static Bitmap textBitmapA, textBitmapB;
    private Runnable slideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!stopped)
            {
                currentOffset += offsetStep;
                if (currentOffset >= maxOffset)
                {
                    currentOffset = minOffset;
                }
                // Five evenly spaced colors put the start color over the first three quarters of 0
                // to currentOffset and blend to the end color over the last quarter. MIRROR
                // reflects that pattern beyond currentOffset. Both ends share y 150, so the
                // gradient runs horizontally.
                gradientShader = new LinearGradient(0, 150, currentOffset, 150, new int[]
                {
                        startColor, startColor, startColor, startColor, endColor
                }, null, Shader.TileMode.MIRROR);
                postInvalidate();
                // Reposts itself every 100 ms. stopSlide() ends the loop by removing the pending
                // post, which leaves the bitmaps in place.
                handler.postDelayed(slideRunnable, 100);
            }
            else
            {
                // Once stopped, the next run recycles the shared bitmaps and does not repost. A
                // later onDraw() recreates them through ensureBitmap().
                if (textBitmapA != null)
                {
                    textBitmapA.recycle();
                    textBitmapA = null;
                    markStopped();
                }
                if (textBitmapB != null)
                {
                    textBitmapB.recycle();
                    textBitmapB = null;
                    markStopped();
                }
            }
        }

    };
    /**
     * Created on the constructing thread, so the runnable runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private String text;
    private int textSize;
    private int startColor;
    private int endColor;
    private int mode;
    private boolean stopped;
    /**
     * Copies the values passed to setVisibility(); its default 0 equals VISIBLE.
     */
    private int visibility;

    public SlideView(Context context)
    {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.eaSlideLockStyle);
    }

    /**
     * Styled attributes: text (default empty), text size (default 45 px), start color (black), end
     * color (white), mode (0).
     */
    public SlideView(Context context, AttributeSet attrs, int defStyle)
    {
        // defStyle is only passed to obtainStyledAttributes(), not to the superclass constructor.
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EASlideLock, defStyle, 0);
        text = typedArray.hasValue(R.styleable.EASlideLock_text) ? typedArray.getString(R.styleable.EASlideLock_text) : "";
        textSize = typedArray.getDimensionPixelSize(R.styleable.EASlideLock_textSize, 45);
        startColor = typedArray.getColor(R.styleable.EASlideLock_startColor, Color.BLACK);
        endColor = typedArray.getColor(R.styleable.EASlideLock_endColor, Color.WHITE);
        mode = typedArray.getInteger(R.styleable.EASlideLock_mode, 0);
        typedArray.recycle();
        setFocusable(true);
        // These are raw layout_width and layout_height strings such as "171.0dip". A failed parse
        // skips the rest of the block and leaves the remaining defaults, and so do match_parent
        // and wrap_content, whose raw values -1 and -2 are no bitmap size. replaceAll() treats
        // ".0dip" as a regex, so the dot matches any character.
        final String width = attrs == null ? "" : attrs.getAttributeValue(ANDROID_NAMESPACE, "layout_width");
        final String height = attrs == null ? "" : attrs.getAttributeValue(ANDROID_NAMESPACE, "layout_height");
        try
        {
            int parsedWidth = Integer.parseInt(width.replaceAll(".0dip", ""));
            int parsedHeight = Integer.parseInt(height.replaceAll(".0dip", ""));
            if (parsedWidth > 0 && parsedHeight > 0)
            {
                bitmapWidth = DensityUtils.dip2px(getContext(), parsedWidth);
                bitmapHeight = DensityUtils.dip2px(getContext(), parsedHeight);
            }
            defaultWidth = DensityUtils.dip2px(getContext(), 150.0F);
        }
        catch (NumberFormatException e)
        {
        }
        // The sweep range follows the bitmap width: up to its full width, and restarting at a
        // third of it.
        maxOffset = bitmapWidth;
        minOffset = maxOffset / 3;
        ensureBitmap();
        // Starts the animation loop immediately.
        handler.post(slideRunnable);
    }

    private void ensureBitmap()
    {
        // Mode 0 uses textBitmapA and every other mode uses textBitmapB. An existing bitmap is
        // reused whatever its text or size.
        if (mode == 0)
        {
            if (textBitmapA == null)
            {
                textBitmapA = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
                drawText(textBitmapA, getContext());
            }
        }
        else
        {
            if (textBitmapB == null)
            {
                textBitmapB = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
                drawText(textBitmapB, getContext());
            }
        }
    }

    /** 绘制图形 **/
    private void drawText(Bitmap bitmap, Context context)
    {

        // 图片宽高，文字居中绘制
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // An ALPHA_8 bitmap only keeps alpha, so white just means full coverage; the visible
        // colors come from the shader at draw time.
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits half the text size below the centre, which roughly centres the glyphs
        // vertically.
        canvas.drawText(text, width / 2, height / 2 + textSize / 2, paint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            if (visibility == View.VISIBLE)
            {
                paint.setShader(gradientShader);
                // Recreates the bitmap if the stopped runnable has recycled it.
                ensureBitmap();
                if (mode == 0)
                {
                    canvas.drawBitmap(textBitmapA, 0, 0, paint);
                }
                else
                {
                    canvas.drawBitmap(textBitmapB, 0, 0, paint);
                }
            }
            else
            {
                clearCanvas(canvas);
            }

        }
        catch (Exception e)
        {
            // Any failure while drawing is only logged.
            e.printStackTrace();
        }

    }

    private void clearCanvas(Canvas canvas)
    {
        Paint paint = new Paint();
        // CLEAR erases the whole canvas to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void stopSlide()
    {
        handler.removeCallbacks(slideRunnable);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        this.visibility = visibility;
    }

    public void markStopped()
    {
        stopped = true;
    }
}
