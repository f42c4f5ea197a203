/*
 * Builds a fresh PopWindowHelper subclass on every getInstance call and keeps the given context in
 * a field.
 */
package cn.landabex.houlai.common.widget;

import android.content.Context;

/**
 * The generated subclass of the PopWindowHelper bean.
 */
public final class PopWindowFactory extends PopWindowHelper {
    private Context context;

    private PopWindowFactory(Context context) {
        this.context = context;
    }

    public static PopWindowFactory getInstance(Context context) {
        return new PopWindowFactory(context);
    }
}
