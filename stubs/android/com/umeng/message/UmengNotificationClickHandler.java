// Stand-in for the Umeng push SDK's UmengNotificationClickHandler (stubs/android): runs when a push
// notification that names no activity to open is clicked.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
