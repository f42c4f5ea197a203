/*
 * Builds Universal Image Loader display options and decodes bundled bitmaps, all at RGB_565, which
 * uses two bytes per pixel and drops alpha.
 */
package cn.landabex.houlai.common.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image loader display options (memory and disk cache, RGB_565) and bundled bitmap decoding.
 */
public class DisplayOptionsUtils {

    /**
     * Returns a new options object on each call, with memory and disk caching on.
     */
    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** The default options with a picture shown while loading, for an empty address and on failure. */
    public static DisplayImageOptions createOptions(int drawableRes) {
        // Copies the defaults first, so caching and the bitmap config carry over and only the
        // placeholder pictures are added.
        return new DisplayImageOptions.Builder()
                .cloneFrom(getDefaultOptions())
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .build();
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Prefers RGB_565, so decoded images take half the memory of ARGB_8888 and lose any
        // transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
