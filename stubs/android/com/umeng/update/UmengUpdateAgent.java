// Stand-in for the Umeng update SDK's UmengUpdateAgent (stubs/android): setUpdateAutoPopup = pop the
// dialog up on automatic checks, update = automatic check, forceUpdate = forced check,
// setDialogListener = the dialog listener. The app calls it once its own server has reported a
// different version; the agent shows a plain dialog and reports the choice.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static volatile boolean autoPopup = true;
    private static volatile UmengDialogButtonListener listener;

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void update(Context context) {
        // Shows the dialog with no version check. The Umeng SDK first asks its update service
        // whether a newer version exists.
        if (autoPopup) {
            show(context);
        }
    }

    public static void forceUpdate(Context context) {
        show(context);
    }

    public static void setDialogListener(UmengDialogButtonListener dialogListener) {
        listener = dialogListener;
    }

    private static void show(final Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (((Activity) context).isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(context)
                        .setTitle("发现新版本")
                        .setMessage("有新版本可以更新。")
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report(UpdateStatus.Update);
                            }
                        })
                        .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report(UpdateStatus.NotNow);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private static void report(int status) {
        UmengDialogButtonListener current = listener;
        if (current != null) {
            current.onClick(status);
        }
    }
}
