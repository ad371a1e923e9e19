/*
 * with ignores its context and returns a new object; init only writes the flag into SharedHelper's
 * preferences, so SharedHelper.init must have run first.
 */
package com.oa.client.util.stats;

import android.content.Context;

import com.fenrofen.utils.prefs.SharedHelper;

/**
 * Records whether stats are on for this app. Nothing is sent: there is no stats server here.
 */
public class OAStats {

    public static final String PREF_STATS_ENABLED = "stats_enabled";

    public static OAStats with(Context context) {
        return new OAStats();
    }

    public void init(boolean enabled) {
        SharedHelper.getPreferences().edit().putBoolean(PREF_STATS_ENABLED, enabled).apply();
    }
}
