// Stand-in for the Umeng update SDK's agent under its obfuscated name (stubs/android):
// c(boolean) = pop the dialog up on automatic checks, c(Context) = automatic check,
// b(Context) = forced check, a(listener) = the dialog listener. The app calls it once its own
// server has reported a different version; the agent shows a plain dialog and reports the choice.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class c {
    public static final int UPDATE = 5;
    public static final int NOT_NOW = 6;

    private static volatile boolean autoPopup = true;
    private static volatile a listener;

    public static void c(boolean popup) {
        autoPopup = popup;
    }

    public static void c(Context context) {
        if (autoPopup) {
            show(context);
        }
    }

    public static void b(Context context) {
        show(context);
    }

    public static void a(a dialogListener) {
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
                                report(UPDATE);
                            }
                        })
                        .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report(NOT_NOW);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private static void report(int status) {
        a l = listener;
        if (l != null) {
            l.a(status);
        }
    }
}
