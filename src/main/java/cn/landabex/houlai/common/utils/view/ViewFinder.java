/*
 * Looks up views by id, either across an activity's window or within one view's subtree, as chosen
 * by the constructor, and attaches one click listener to several ids at once.
 */
package cn.landabex.houlai.common.utils.view;

import android.app.Activity;
import android.view.View;

/** Finds views in an activity or under a view. */
public class ViewFinder {
    private final Activity activity;
    private final View view;

    public ViewFinder(Activity activity) {
        this.activity = activity;
        this.view = null;
    }

    public ViewFinder(View view) {
        this.activity = null;
        this.view = view;
    }

    public View findViewById(int id) {
        return activity != null ? activity.findViewById(id) : view.findViewById(id);
    }

    /** Sets the listener on each of the views that is found. */
    public void setOnClickListeners(View.OnClickListener listener, int... ids) {
        // Ids with no matching view are skipped silently, so a layout without one of them needs no
        // guard.
        for (int id : ids) {
            View found = findViewById(id);
            if (found != null) {
                found.setOnClickListener(listener);
            }
        }
    }
}
