/*
 * Names the APP_CONFIG columns for OAConfigLoader, DBManager and OAConfig.
 */
package com.oa.client.model.table;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The columns of APP_CONFIG; each fieldName is also the key in the app JSON.
 */
public enum AppConfig {
    CLSID("clsid"),
    DATE_UPDATED("date_updated"),
    NAME("name"),
    NAVIGATIONS("navigations"),
    ADMOBS("admobs"),
    NOTIFICATIONS("notifications");

    /**
     * Locale.US keeps the digits and field text from following the device locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public final String fieldName;

    AppConfig(String fieldName) {
        this.fieldName = fieldName;
    }
}
