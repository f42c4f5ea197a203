/*
 * Shows an image behind a fixed crop window, lets the user drag it with one finger or pinch-zoom
 * it with two, then cuts out the part under the window. onTouchEvent moves or resizes cropRect,
 * the on-screen rectangle the image is drawn into. onDraw calls updateLayout, which on the first
 * pass after setDrawable fits the image into drawableRect and sizes the window cropBounds from the
 * requested output size. The area outside the window is dimmed and outlined by CropBorderDrawable.
 * getCropImage renders the image as currently placed and extracts the window's pixels at cropWidth
 * by cropHeight.
 */
package com.wq.photo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    protected Context context;
    protected Drawable drawable;
    protected CropBorderDrawable overlay;
    final boolean initialized = true;
    /**
     * Drag anchor: the pointer position already applied to cropRect.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Pointer coordinates from the previous two-finger event, used as the baseline for the next
     * zoom step.
     */
    private float firstPointerX = 0;
    private float firstPointerY = 0;
    private float secondPointerX = 0;
    private float secondPointerY = 0;
    private final int MODE_DRAG = 1;
    private final int MODE_TWO_FINGER = 2;
    private final int MODE_ZOOM = 3;
    /**
     * DRAG for one finger. The first multi-finger event switches to TWO_FINGER to record a
     * baseline, and the next one switches to ZOOM.
     */
    private int touchMode = MODE_DRAG;
    private final int defaultWidth = 300;
    private final int defaultHeight = 300;
    /**
     * Requested output size in pixels; it also sets the shape of the crop window.
     */
    private int cropWidth = defaultWidth;
    private int cropHeight = defaultHeight;
    /**
     * Image width over height, set in updateLayout; zooming keeps cropRect at this ratio.
     */
    protected float aspectRatio = 0;
    /**
     * Zoom limits, expressed as a factor of drawableRect's width.
     */
    protected float maxScale = 5.0f;
    protected float minScale = 0.2f;
    /**
     * drawableRect is the image fitted to the view at zoom 1, cropRect is where the image is
     * currently drawn, and cropBounds is the crop window.
     */
    protected Rect drawableRect = new Rect();
    protected Rect cropRect = new Rect();
    protected Rect cropBounds = new Rect();
    /**
     * Set by setDrawable. While true, the next updateLayout recomputes all three rectangles and
     * resets any drag or zoom.
     */
    protected boolean boundsDirty = true;
    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * After this call, onDraw draws nothing because drawable is null.
     */
    public void release(){
        drawable = null;
        overlay = null;
    }
    private void init(Context context) {
        this.context = context;
        try {
            // From API 11 on, the view draws through a software layer, so onDraw's clip and
            // dimming run on the software canvas.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        overlay = new CropBorderDrawable(context);
    }
    /**
     * w and h are the output size in pixels. Layout waits for the next draw, so the view size is
     * read at that point.
     */
    public void setDrawable(Drawable drawable,int w,int h) {
        this.drawable = drawable;
        cropWidth = w;
        cropHeight = h;
        boundsDirty = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first event with a second finger only records the baseline; zooming starts on the
        // following event, so a scale always has a previous spread to compare with.
        if (event.getPointerCount() > 1) {// 多指
            if (touchMode == MODE_DRAG) {// 如果上一次不是多点触控
                touchMode = MODE_TWO_FINGER;
                firstPointerX = event.getX(0);
                firstPointerY = event.getY(0);
                secondPointerX = event.getX(1);
                secondPointerY = event.getY(1);
            } else if (touchMode == MODE_TWO_FINGER) {
                touchMode = MODE_ZOOM;
            }
        } else {// 单指
            // Re-anchoring the drag at the remaining finger keeps the image from jumping when a
            // pinch ends.
            if (touchMode == MODE_TWO_FINGER || touchMode == MODE_ZOOM) {
                firstPointerX = 0;
                firstPointerY = 0;
                secondPointerX = 0;
                secondPointerY = 0;
                downX = event.getX();
                downY = event.getY();
            }
            touchMode = MODE_DRAG;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The scale is the current pointer spread over the previous one, along the axis
                // on which the fingers were further apart. For example, 100 to 120 gives 1.2, and a
                // 600-wide cropRect becomes 720.
                if (touchMode == MODE_ZOOM) {
                    float currentFirstPointerX = event.getX(0);
                    float currentFirstPointerY = event.getY(0);
                    float currentSecondPointerX = event.getX(1);
                    float currentSecondPointerY = event.getY(1);
                    float firstTmpOffsetX = Math.abs(secondPointerX - firstPointerX);
                    float firstTmpOffsetY = Math.abs(secondPointerY - firstPointerY);
                    float secondTmpOffsetX = Math.abs(currentSecondPointerX - currentFirstPointerX);
                    float secondTmpOffsetY = Math.abs(currentSecondPointerY - currentFirstPointerY);

                    float scale;
                    Log.i("cropImage2", firstTmpOffsetY + "_" + secondTmpOffsetY);

                    // Measuring along the wider axis avoids dividing by a tiny spread when the
                    // fingers are nearly aligned on the other axis.
                    if (firstTmpOffsetY > firstTmpOffsetX) {
                        scale = secondTmpOffsetY / firstTmpOffsetY;
                    } else {
                        scale = secondTmpOffsetX / firstTmpOffsetX;
                    }
                    int oldC_X = cropRect.centerX();
                    int oldC_Y = cropRect.centerY();
                    int intWidth = (int) (scale * cropRect.width());
                    // Height follows the image's own aspect ratio, so zooming never distorts it.
                    int intHeight = (int) (intWidth / aspectRatio);

                    // Example: a drawableRect 600 wide with maxScale 5 caps the width at 3000, and
                    // minScale 0.2 floors it at 120.
                    float scaleTmp = (float) intWidth / drawableRect.width();
                    if (scaleTmp >= maxScale){
                        Log.v("cropImage", "out");
                        intWidth = (int) (maxScale * drawableRect.width());
                        intHeight = (int) (intWidth / aspectRatio);
                    }else if (scaleTmp <= minScale){
                        Log.v("cropImage", "in");
                        intWidth = (int) (minScale * drawableRect.width());
                        intHeight = (int) (intWidth / aspectRatio);
                    }
                    // The rectangle is rebuilt around its old centre, so the zoom pivots on the
                    // image centre rather than on the fingers.
                    cropRect.set(oldC_X - intWidth / 2, oldC_Y - intHeight / 2, oldC_X + intWidth / 2, oldC_Y + intHeight / 2);

                    invalidate();
                    Log.v("cropImage", "width():" + drawableRect.width() + "height():" + drawableRect.height() + "new width():" + cropRect.width() + "new height():" + cropRect.height());
                    Log.v("cropImage", (float) drawableRect.height() / drawableRect.width() + "mDrawableDst:" + (float) cropRect.height() / cropRect.width());

                    // The current spread becomes the baseline, so each event scales by the change
                    // since the previous one.
                    firstPointerX = currentFirstPointerX;
                    firstPointerY = currentFirstPointerY;
                    secondPointerX = currentSecondPointerX;
                    secondPointerY = currentSecondPointerY;
                } else if (touchMode == MODE_DRAG) {
                    // The delta since the previous event is truncated to whole pixels. The anchor
                    // moves only by the pixels applied, so slow sub-pixel moves add up.
                    int offsetX = (int) (event.getX() - downX);
                    int offsetY = (int) (event.getY() - downY);
                    downX += offsetX;
                    downY += offsetY;
                    if (offsetX == 0 && offsetY == 0) {
                        break;
                    }
                    cropRect.offset(offsetX, offsetY);
                    int x = cropRect.left;
                    int y = cropRect.top;
                    cropRect.offsetTo(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A zero intrinsic size would make aspectRatio zero or infinite in updateLayout.
            if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
                updateLayout();
                drawable.draw(canvas);
                canvas.save();
                // DIFFERENCE limits drawing to everything outside the window, which is then dimmed
                // with translucent black.
                canvas.clipRect(cropBounds, Region.Op.DIFFERENCE);
                canvas.drawColor(Color.parseColor("#a0000000"));
                canvas.restore();
                overlay.draw(canvas);
            }
        }catch (Exception e){

        }

    }

    /**
     * Needs drawable set and the view laid out; onDraw calls it before every draw.
     */
    protected void updateLayout() {
        if (boundsDirty) {
            aspectRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
            int w = this.getWidth();
            int h = (int) (w / aspectRatio);
            int leftOffset = 0;
            // Portrait or square images take the view width as their width. Landscape images take
            // the view width as their height and overflow both sides equally. Example: a 1000x500
            // image in a 1080-wide view becomes 2160x1080 with its left edge at -540.
            if (aspectRatio > 1) {
                h = getWidth();
                w = (int) (h * aspectRatio);
                leftOffset = (getWidth() - w) / 2;
            }
            // The image and the window are both centred vertically, then lifted by 15dp.
            int subTopMargin = dpToPx(context, 15);
            int topOffset = (getHeight() - h) / 2 - subTopMargin;
            drawableRect.set(leftOffset, topOffset, leftOffset + w, topOffset + h);
            cropRect.set(drawableRect);
            int targetWidth = cropWidth;
            int targetHeight = cropHeight;

            // Shrinks the window to fit the view width, then the view height, keeping the output
            // ratio. Example: 2000x1000 in a 1080x1920 view becomes 1080x540.
            if (targetWidth > getWidth()) {
                int maxWidth = getWidth();
                targetHeight = targetHeight * maxWidth / targetWidth;
                targetWidth = maxWidth;
            }
            if (targetHeight > getHeight()) {
                int maxHeight = getHeight();
                targetWidth = cropWidth * maxHeight / cropHeight;
                targetHeight = maxHeight;
            }

            int cropLeft = (getWidth() - targetWidth) / 2;
            int cropTop = (getHeight() - targetHeight) / 2 - subTopMargin;
            cropBounds.set(cropLeft, cropTop, cropLeft + targetWidth, cropTop + targetHeight);
            boundsDirty = false;

        }
        // Runs on every draw so that touch changes to cropRect take effect; the overlay widens
        // cropBounds by half a corner image.
        drawable.setBounds(cropRect);
        overlay.setBounds(cropBounds);
    }

    /**
     * Limits the image's left edge to half the spare view width on either side, and keeps the
     * window covered vertically. If the image's top is below the window's top, the image moves up
     * to meet it; otherwise, if its bottom is above the window's bottom, it moves down to meet
     * that. Redraws only when something changed.
     */
    protected void clampCropRect() {
        boolean reDraw = false;
        int leftX = cropRect.left;
        int topY = cropRect.top;
        int botY = cropRect.bottom;
        if (leftX < -(getWidth() - cropBounds.width()) / 2) {
            leftX = -(getWidth() - cropBounds.width()) / 2;
            reDraw = true;
        } else if (leftX > (getWidth() - cropBounds.width()) / 2) {
            leftX = (getWidth() - cropBounds.width()) / 2;
            reDraw = true;
        }
        if (topY > cropBounds.top) {
            topY = cropBounds.top;
            reDraw = true;
        } else if (botY < cropBounds.top + cropBounds.height()) {
            // Shifts the top by the gap. Example: a window bottom of 1200 with image top 300 and
            // bottom 1150 gives a top of 350.
            topY = cropBounds.top + cropBounds.height() - cropRect.bottom + topY;
            reDraw = true;
        }
        cropRect.offsetTo(leftX, topY);
        if (reDraw) {
            invalidate();
        }
    }
    public Bitmap getCropImage() {
        try {
            // Renders the image at its current placement onto a view-sized bitmap, so the window's
            // coordinates index straight into it.
            Bitmap src = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(src);
            drawable.draw(canvas);
            Matrix matrix = new Matrix();
            // Undoes the zoom so the cut keeps the fitted resolution. Example: a cropRect 1200
            // wide over a drawableRect 600 wide gives 0.5.
            float scale = (float)drawableRect.width()/(float)cropRect.width();
            matrix.postScale(scale,scale);
            int cropTop = cropRect.top;
            int cropBot = cropRect.bottom;
            int cropLeft = cropRect.left;
            int cropRight = cropRect.right;
            int cutTop = cropBounds.top;
            int cutBottom = cropBounds.bottom;
            int cutLeft = cropBounds.left;
            int cutRight = cropBounds.right;
            // Intersects the window with the image, so the cut never takes area beyond the image's
            // edges.
            if (cutTop < cropTop){
                cutTop = cropTop;
            }
            if (cutBottom > cropBot){
                cutBottom = cropBot;
            }
            if (cutLeft < cropLeft){
                cutLeft = cropLeft;
            }
            if (cutRight > cropRight){
                cutRight = cropRight;
            }
            Bitmap cropped = Bitmap.createBitmap(src, cutLeft,cutTop,cutRight-cutLeft,cutBottom-cutTop,matrix,true);
            src.recycle();
            // The result is always exactly cropWidth by cropHeight, stretched if the cut area has
            // a different ratio.
            Bitmap out = Bitmap.createScaledBitmap(cropped,cropWidth,cropHeight,false);
            cropped.recycle();
            return out;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any failure returns null, including an empty intersection, which gives createBitmap a
        // non-positive size.
        return null;
    }


    /**
     * Scales to exactly dstWidth by dstHeight with filtering; unequal factors stretch the image.
     */
    public static Bitmap scaleBitmap(Bitmap input, int dstWidth, int dstHeight) {

        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        Matrix m = new Matrix();
        m.postScale((float) dstWidth /inputWidth,(float)dstHeight/inputHeight);
        return Bitmap.createBitmap(input,0,0,inputWidth,inputHeight,m,true);
    }

    /**
     * View-sized snapshot of the image at its current placement; pixels outside the image stay
     * transparent.
     */
    public Bitmap getSrcBitmap(){
        Bitmap bitmap = Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bitmap );
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Rounds to the nearest pixel. Example: 15dp at density 3 gives 45.
     */
    private int dpToPx(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
