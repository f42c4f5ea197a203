/*
 * Produces a blurred bitmap at the source's size: it shrinks the source eightfold, averages each
 * pixel with its neighbours, then scales back up with filtering. The public methods set the result
 * as a background or as an image, and do nothing for a null or recycled source or a null view.
 */
package cn.landabex.houlai.common.utils.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * A blurred copy of a picture (scaled down, box-blurred, drawn back at size) as a background.
 */
public class BlurUtils {
    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    public static void blurBackground(Resources res, Bitmap source, View view) {
        Bitmap blurred = blur(source);
        if (blurred != null && view != null) {
            view.setBackgroundDrawable(new BitmapDrawable(res, blurred));
        }
    }

    public static void blurIntoImageView(Resources res, Bitmap source, ImageView view) {
        Bitmap blurred = blur(source);
        if (blurred != null && view != null) {
            view.setImageDrawable(new BitmapDrawable(res, blurred));
        }
    }

    static Bitmap blur(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // A side shorter than 8 pixels would divide to 0, which createScaledBitmap rejects, so
        // each side is kept at 1 or more. A 100 by 20 source becomes 12 by 2.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                        // Neighbours past the edge are clamped to the border pixel, so every
                        // output pixel averages exactly 25 samples of the 5 by 5 window.
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int yy = Math.min(h - 1, Math.max(0, y + dy));
                        int c = in[yy * w + xx];
                        // The unsigned shift keeps alpha in 0..255 instead of sign-extending it
                        // into a negative sum.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }
}
