// Stand-in for the Umeng push SDK's UTrack (stubs/android): records the clicks and dismissals of pushes
// (in the log); nothing is sent.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.a.a;

public class UTrack {
    private static final UTrack instance = new UTrack();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(a msg) {
        record("click " + msg.a());
    }

    public void trackMsgDismissed(a msg) {
        record("dismiss " + msg.a());
    }

    private void record(String what) {
        Log.d("UTrack", what);
    }
}
