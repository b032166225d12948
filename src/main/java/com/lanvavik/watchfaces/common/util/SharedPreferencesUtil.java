package com.lanvavik.watchfaces.common.util;

import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Convenience method for putting an object into SharedPreferences.Editor.
     * @param prefEditor the preference editor to use to set the object
     * @param prefKey the key
     * @param prefValue the value
     */
    public static void putObject(SharedPreferences.Editor prefEditor, String prefKey,
                                 Object prefValue) {
        // Only Integer, String and Boolean are supported; any other type throws
        // IllegalArgumentException. A null value fails every instanceof check and reaches the else
        // branch, where getClass() throws NullPointerException.
        if (prefValue instanceof Integer) {
            prefEditor.putInt(prefKey, (Integer) prefValue);
        } else if (prefValue instanceof String) {
            prefEditor.putString(prefKey, prefValue.toString());
        } else if (prefValue instanceof Boolean) {
            prefEditor.putBoolean(prefKey, (Boolean) prefValue);
        } else {
            throw new IllegalArgumentException("Preference " + prefValue
                    + " of type " + prefValue.getClass() + " is not supported");
        }
    }
}
