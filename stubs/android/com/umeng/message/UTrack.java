// Stand-in for the Umeng push SDK's UTrack (stubs/android): records the clicks and dismissals of pushes
// (in the log); nothing is sent.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack instance = new UTrack();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        record("click " + msg.getRaw());
    }

    public void trackMsgDismissed(UMessage msg) {
        record("dismiss " + msg.getRaw());
    }

    private void record(String what) {
        Log.d("UTrack", what);
    }
}
