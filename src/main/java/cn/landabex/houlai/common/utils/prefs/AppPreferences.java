/*
 * Reads and writes strings and longs in the private "AppPreferences" file of the application
 * context.
 */
package cn.landabex.houlai.common.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The older key-value store (keys such as "device_id" and "userid") that the splash screen moves
 * into UserPrefsFields.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, but all of them share the one underlying file.
     */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public String getString(String key) {
        // Missing keys read as "" here and as 0 in getLong.
        return preferences.getString(key, "");
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void setString(String key, String value) {
        // apply writes to disk asynchronously, but reads see the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
