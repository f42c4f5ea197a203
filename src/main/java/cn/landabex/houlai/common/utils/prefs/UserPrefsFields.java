/*
 * Keeps the user's phone, device and access values and user id in the private "UserPrefsFields"
 * file. Reads go through the field methods, each bound to one key with its default. Writes go
 * through edit(), whose chained field setters collect changes until the editor's apply() commits
 * them together.
 */
package cn.landabex.houlai.common.utils.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The user's stored account and device values, one preferences file for the whole application
 * (written by hand as AndroidAnnotations generates a @SharedPref helper).
 */
public final class UserPrefsFields extends SharedPreferencesHelper {

    /**
     * Uses the given context directly, unlike AppPreferences, which goes to the application
     * context. The file name ties every instance to the same data.
     */
    public UserPrefsFields(Context context) {
        super(context.getSharedPreferences("UserPrefsFields", Context.MODE_PRIVATE));
    }

    /**
     * Returns a fresh editor over the same preferences on each call, and nothing is stored until
     * apply() is called on it.
     */
    public UserPrefsFieldsEditor_ edit() {
        return new UserPrefsFieldsEditor_(getSharedPreferences());
    }

    public StringPrefField lastPhone() {
        // get() returns the default "" when the key was never written, so an empty string means
        // "not set" for every string field here.
        return stringField("lastPhone", "");
    }

    public StringPrefField deviceToken() {
        return stringField("deviceToken", "");
    }

    public StringPrefField deviceKey() {
        return stringField("deviceKey", "");
    }

    public StringPrefField deviceId() {
        return stringField("deviceId", "");
    }

    public StringPrefField validateKey() {
        return stringField("validateKey", "");
    }

    public StringPrefField accessToken() {
        return stringField("accessToken", "");
    }

    public StringPrefField accessKey() {
        return stringField("accessKey", "");
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public LongPrefField userId() {
        // A user id that was never written reads as 0.
        return longField("userId", 0L);
    }

    /**
     * Its key names must match the reader's strings character for character, or a write lands
     * under a key the field methods never read.
     */
    public static final class UserPrefsFieldsEditor_ extends EditorHelper<UserPrefsFieldsEditor_> {

        /**
         * Package-private, so instances come only through edit().
         */
        UserPrefsFieldsEditor_(android.content.SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> lastPhone() {
            return stringField("lastPhone");
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> deviceToken() {
            return stringField("deviceToken");
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> deviceKey() {
            return stringField("deviceKey");
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> deviceId() {
            return stringField("deviceId");
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> validateKey() {
            return stringField("validateKey");
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> accessToken() {
            return stringField("accessToken");
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> accessKey() {
            return stringField("accessKey");
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> userName() {
            return stringField("userName");
        }

        public StringPrefEditorField<UserPrefsFieldsEditor_> password() {
            return stringField("password");
        }

        public LongPrefEditorField<UserPrefsFieldsEditor_> userId() {
            return longField("userId");
        }
    }
}
