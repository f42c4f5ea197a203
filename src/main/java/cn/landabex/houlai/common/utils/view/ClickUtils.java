/*
 * Disables the view at once and re-enables it 500 ms later from the view's message queue. A view
 * that was already disabled before the call also ends up enabled.
 */
package cn.landabex.houlai.common.utils.view;

import android.view.View;

/**
 * Guards a button against a double tap: the view stays disabled for a moment after a click.
 */
public class ClickUtils {
    private static final long SUPPRESS_MILLIS = 500;

    public static void suppressClickBriefly(final View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, SUPPRESS_MILLIS);
    }
}
