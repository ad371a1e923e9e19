/*
 * Holds inserts in a list in call order and runs them against the database only in commit, inside
 * one transaction, so either every row lands or, on any exception, none does.
 */
package com.fenrofen.utils.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues inserts and writes them all in one database transaction on commit: all or nothing.
 */
public class SQLiteTransaction {

    /**
     * One queued insert; the ContentValues is kept by reference, so changing it before commit
     * changes the row that is written.
     */
    private static class Insert {
        final String table;
        final String nullColumnHack;
        final ContentValues values;
        final int conflictAlgorithm;

        Insert(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
            this.table = table;
            this.nullColumnHack = nullColumnHack;
            this.values = values;
            this.conflictAlgorithm = conflictAlgorithm;
        }
    }

    private final SQLiteDatabase mDatabase;
    private final List<Insert> mInserts = new ArrayList<Insert>();

    public SQLiteTransaction(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * @param replace true replaces a row that conflicts with this one; false fails the commit
     */
    public void appendInsert(String table, String nullColumnHack, ContentValues values, boolean replace) {
        // With replace false, a row that breaks a UNIQUE column, such as a second PAGE row with
        // the same page, makes insertWithOnConflict throw during commit.
        mInserts.add(new Insert(table, nullColumnHack, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT));
    }

    public void commit() {
        mDatabase.beginTransaction();
        try {
            for (Insert insert : mInserts)
                mDatabase.insertWithOnConflict(insert.table, insert.nullColumnHack, insert.values, insert.conflictAlgorithm);
            // Reached only if every insert returned; without this call, endTransaction rolls back
            // all of them.
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }
}
