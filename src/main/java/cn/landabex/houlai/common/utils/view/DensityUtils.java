/*
 * Reads display metrics from the context's resources.
 */
package cn.landabex.houlai.common.utils.view;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** Density-independent pixels to pixels, and the screen size. */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: at density 1.5, 10 dp gives 15, and 3 dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
