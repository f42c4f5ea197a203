/*
 * Lets views subscribe to the touch events an activity forwards, and unsubscribe when they no
 * longer want them.
 */
package cn.landabex.houlai.activity.emotion;

import android.view.MotionEvent;

/**
 * An activity that hands its touch events to registered listeners.
 */
public interface OnTouchHost {

    void registerMyOnTouchListener(TouchEventListener listener);

    void unregisterMyOnTouchListener(TouchEventListener listener);

    interface TouchEventListener {
        void onTouchEvent(MotionEvent ev);
    }
}
