/*
 * Gives the process one id that survives restarts: sync reads it from a private preferences file,
 * or makes a random UUID and stores it there the first time, and then caches it in a static field
 * that isInitialized checks.
 */
package com.fenrofen.utils.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the device an id, made once at random and kept in preferences.
 */
public class OpenUDID_manager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static String sOpenUDID;

    public static void sync(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, so the id is cached below before the disk write
            // ends.
            prefs.edit().putString(PREF_KEY, id).apply();
        }
        sOpenUDID = id;
    }

    public static boolean isInitialized() {
        return sOpenUDID != null;
    }
}
