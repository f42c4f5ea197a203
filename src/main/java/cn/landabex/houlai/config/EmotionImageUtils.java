/*
 * Maps image names to drawable resource ids and to positions in the system_images array, and maps
 * a position back to the resource's entry name.
 */
package cn.landabex.houlai.config;

import android.content.Context;

import cn.landabex.houlai.R;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;

/**
 * The bundled emotion pictures (the cards): an image name containing "system" is the name of a
 * drawable listed in R.array.system_images. Lookups give 0 for any other name.
 */
public class EmotionImageUtils {

    public static int getResId(Context context, String name) {
        if (name == null || !name.contains("system")) {
            return 0;
        }
        // getIdentifier itself returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int[] getSystemImageResIds(Context context) {
        return ResourceUtils.getResourceIds(context, R.array.system_images);
    }

    /** The card's place in the list, or -1. */
    public static int getSystemImageIndex(Context context, String name) {
        int id = getResId(context, name);
        int[] ids = getSystemImageResIds(context);
        // A linear scan in which the first matching id wins.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** The image name stored for the card at index. */
    public static String getOhCardName(Context context, int index) {
        // index must lie within the array, or the array access throws; for a name that
        // getSystemImageIndex placed at i, this returns that drawable's entry name.
        return context.getResources().getResourceEntryName(getSystemImageResIds(context)[index]);
    }
}
