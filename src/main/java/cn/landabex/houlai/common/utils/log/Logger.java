/*
 * Prints through android.util.Log under one tag unless the public static level, which can change
 * at any time, is above the message's priority. With level 4 (Log.INFO), debug lines are dropped
 * and errors are kept.
 */
package cn.landabex.houlai.common.utils.log;

import android.util.Log;

/**
 * Log output gated by level, with android.util.Log's priorities: a message prints when its
 * priority is at least level (6, Log.ERROR, prints errors only).
 */
public class Logger {
    private static final String TAG = "houlai";
    public static int level = Log.VERBOSE;

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
