// Stand-in for the Umeng push SDK's UTrack (stubs/android): records the clicks and dismissals of pushes
// (in memory and in the log); nothing is sent.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UTrack {
    private static final UTrack instance = new UTrack();
    final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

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
        recorded.add(what);
        Log.d("UTrack", what);
    }
}
