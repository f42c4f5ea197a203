/*
 * Holds one bitmap in a static field shared by all screens. Each successful save replaces it, and
 * loadSavedBitmap returns what the last save left, or null if none has happened.
 */
package cn.landabex.houlai.common.utils.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Keeps a picture of a screen's main layout, which a later screen blurs behind itself.
 */
public class DrawingCacheUtils {
    private static Bitmap savedBitmap;

    /** Draws the view into a new bitmap now (a view not yet laid out leaves the last picture). */
    public static void saveView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        savedBitmap = bitmap;
    }

    /** Takes the picture once the view has been laid out and drawn. */
    public static void saveViewInBackground(final View view) {
        if (view == null) {
            return;
        }
        // post defers the capture until after the pending layout and drawing pass on the view's
        // thread, so width and height are known; the call itself returns at once.
        view.post(new Runnable() {
            @Override
            public void run() {
                saveView(view);
            }
        });
    }

    public static Bitmap loadSavedBitmap() {
        return savedBitmap;
    }
}
