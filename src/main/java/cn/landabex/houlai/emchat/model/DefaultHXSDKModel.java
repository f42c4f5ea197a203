/*
 * Partial HXSDKModel that reads the muted user and group ids from the private preferences file
 * "emchat_model". Subclasses still supply the abstract settings.
 */
package cn.landabex.houlai.emchat.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Model that keeps the muted chat ids in the app's preferences.
 */
public abstract class DefaultHXSDKModel extends HXSDKModel {

    private static final String PREFS = "emchat_model";

    protected Context context;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }

    public List<String> getDisabledUsers() {
        return readIds("disabled_users");
    }

    public List<String> getDisabledGroups() {
        return readIds("disabled_groups");
    }

    private List<String> readIds(String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copies the stored set into a new list, so callers can change the result without touching
        // preferences. The order follows the set's iteration, and a missing key gives an empty
        // list.
        return new ArrayList<String>(prefs.getStringSet(key, new HashSet<String>()));
    }
}
