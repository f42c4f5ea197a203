/*
 * Wraps resource lookups on a context. From the tip_details array it also builds a shared
 * status-to-message map, which getTipDetails hands out directly.
 */
package cn.landabex.houlai.common.utils.resource;

import android.content.Context;
import android.content.res.TypedArray;

import cn.landabex.houlai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Resource lookups, and the table of server status codes to the messages shown for them
 * (R.array.tip_details, one "status:message" a line).
 */
public class ResourceUtils {
    /**
     * Filled by initTipDetails and empty until that runs.
     */
    private static final Map<String, String> tipDetails = new HashMap<String, String>();

    public static void initTipDetails(Context context) {
        for (String line : context.getResources().getStringArray(R.array.tip_details)) {
            int colon = line.indexOf(':');
            // Splits at the first colon, so "1001:Try again: later" maps "1001" to "Try again:
            // later". Lines with no colon or a leading colon are skipped, and a repeated status
            // keeps the last message.
            if (colon > 0) {
                tipDetails.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
    }

    public static Map<String, String> getTipDetails() {
        return tipDetails;
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static String[] getStringArray(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    /** The drawable ids an array resource lists. */
    public static int[] getResourceIds(Context context, int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        return getResourceIds(array, array.length());
    }

    /** The first count drawable ids an array resource lists (0 where it lists fewer). */
    public static int[] getResourceIds(Context context, int arrayId, int count) {
        return getResourceIds(context.getResources().obtainTypedArray(arrayId), count);
    }

    /**
     * Copies at most the array's length, so 3 entries with count 5 give three ids and two zeros,
     * and a count below the length stops early. The TypedArray is recycled and must not be used
     * after this returns.
     */
    private static int[] getResourceIds(TypedArray array, int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count && i < array.length(); i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }
}
