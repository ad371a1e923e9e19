/*
 * Holds the default SharedPreferences in a static field; init must run before getPreferences,
 * which returns null until then, and OAStats writes through it.
 */
package com.fenrofen.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the app's preferences for the classes that store a value.
 */
public class SharedHelper {

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences() {
        return sPreferences;
    }
}
