/*
 * Opens oa.db through SQLiteOpenHelper, creates the three tables from Tables.CREATE on first open,
 * and gives callers a transaction for batched inserts, the stored config row, its id and date, and
 * a wipe of every table.
 */
package com.oa.client.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrofen.utils.db.SQLiteTransaction;
import com.oa.client.model.table.AppConfig;
import com.oa.client.model.table.Tables;

public class DBManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "oa.db";
    /**
     * onUpgrade is empty, so raising this number opens an existing file without changing its
     * tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static DBManager sInstance;

    private final Context mAppContext;

    private DBManager(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        mAppContext = appContext;
    }

    /**
     * One instance per running app.
     */
    public static synchronized DBManager getInstance(Context context) {
        final Context appContext = context.getApplicationContext();
        // A new helper is made when the application context differs, such as a new Application in
        // each Robolectric test, so no helper outlives its context.
        if (sInstance == null || sInstance.mAppContext != appContext)
            sInstance = new DBManager(appContext);
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : Tables.CREATE)
            db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteTransaction newSQLiteTransaction() {
        // Opens the writable database now, but nothing is written until the transaction's commit.
        return new SQLiteTransaction(getWritableDatabase());
    }

    public Cursor getAppConfig() {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().query(Tables.APP_CONFIG, null, null, null, null, null, null);
    }

    /**
     * @return {clsid, date_updated} of the stored config, nulls where there is none
     */
    public String[] getAppMetadata() {
        final Cursor c = getReadableDatabase().query(Tables.APP_CONFIG,
                new String[]{AppConfig.CLSID.fieldName, AppConfig.DATE_UPDATED.fieldName}, null, null, null, null, null);
        try {
            // Only the first row is read if there are several.
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : new String[2];
        } finally {
            c.close();
        }
    }

    public void clearPreviousData() {
        final SQLiteDatabase db = getWritableDatabase();
        // Each delete runs on its own outside a transaction, so a failure partway leaves the later
        // tables still filled.
        for (String table : Tables.ALL)
            db.delete(table, null, null);
    }
}
