/*
 * Copies one cursor row into a static ContentValues that getAppName reads; the cursor must already
 * be moved to a row, and getAppName throws NullPointerException before initFromCursor runs.
 */
package com.oa.client.model.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.oa.client.model.table.AppConfig;

/**
 * The current app config row, for the app to read.
 */
public class OAConfig {

    private static ContentValues sConfig;

    public static void initFromCursor(Cursor c) {
        final ContentValues config = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, config);
        sConfig = config;
    }

    public static String getAppName() {
        return sConfig.getAsString(AppConfig.NAME.fieldName);
    }
}
