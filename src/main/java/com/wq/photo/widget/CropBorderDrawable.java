/*
 * Draws a crop frame: a one-pixel white outline plus a corner image centred on each of its four
 * corners. setBounds widens the given rectangle by half the corner image on every side, and draw
 * insets the outline by that same half. As a result the outline lands exactly on the rectangle
 * passed in, while each corner image sits centred over one of its corners.
 */
package com.wq.photo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import cn.landabex.houlai.R;

public class CropBorderDrawable extends Drawable {
    private Paint borderPaint = new Paint();
    private Context context ;
    private Drawable cornerDrawable ;
    public CropBorderDrawable(Context context){
        this.borderPaint.setARGB(255,50,50,50);
        this.borderPaint.setStrokeWidth(1.0F);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        this.context = context;
        loadCornerDrawable();
    }
    /**
     * Must run before draw, setBounds or either getter, since they all read the corner image's
     * intrinsic size.
     */
    private void loadCornerDrawable(){
        cornerDrawable = context.getResources().getDrawable(R.drawable.crop_point);
    }
    public int getCornerWidth(){
        return cornerDrawable.getIntrinsicWidth();
    }
    public int getCornerHeight(){
        return cornerDrawable.getIntrinsicHeight();
    }
    @Override
    public void draw(Canvas canvas) {
        int left = getBounds().left;
        int top = getBounds().top;
        int right = getBounds().right;
        int bottom = getBounds().bottom;
        // Example: a 40x40 corner image with bounds (80,80,420,420) gives an outline at
        // (100,100,400,400).
        canvas.drawRect(new Rect(
                left + cornerDrawable.getIntrinsicWidth() / 2,
                top+ cornerDrawable.getIntrinsicHeight() / 2,
                right -  cornerDrawable.getIntrinsicWidth() / 2,
                bottom - cornerDrawable.getIntrinsicHeight() / 2
        ), this.borderPaint);
        // Each corner image keeps its intrinsic size and sits flush with one corner of the widened
        // bounds: top-left, top-right, bottom-left, then bottom-right.
        cornerDrawable.setBounds(left,top, left + cornerDrawable.getIntrinsicWidth(),top + cornerDrawable.getIntrinsicHeight());
        cornerDrawable.draw(canvas);
        cornerDrawable.setBounds(right - cornerDrawable.getIntrinsicWidth(),top,right,top + cornerDrawable.getIntrinsicHeight());
        cornerDrawable.draw(canvas);
        cornerDrawable.setBounds(left,bottom - cornerDrawable.getIntrinsicHeight(),left + cornerDrawable.getIntrinsicWidth(),bottom);
        cornerDrawable.draw(canvas);
        cornerDrawable.setBounds(right - cornerDrawable.getIntrinsicWidth(),bottom - cornerDrawable.getIntrinsicHeight(),right,bottom);
        cornerDrawable.draw(canvas);
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setBounds(Rect bounds) {
        // Example: with a 40x40 corner image, (100,100,400,400) is stored as (80,80,420,420). Only
        // this Rect overload widens; the four-int setBounds stores its values as given.
        super.setBounds(new Rect(
                bounds.left - cornerDrawable.getIntrinsicWidth() / 2,
                bounds.top - cornerDrawable.getIntrinsicHeight() / 2,
                bounds.right + cornerDrawable.getIntrinsicWidth() / 2,
                bounds.bottom + cornerDrawable.getIntrinsicHeight() / 2
        ));
    }
}
