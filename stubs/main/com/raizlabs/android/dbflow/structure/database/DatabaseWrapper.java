// Stand-in for DBFlow (ORM) DatabaseWrapper.
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stand-in for the ORM's database wrapper.
 */
public interface DatabaseWrapper {

    /** Runs SQL that gives nothing back. */
    void execSQL(String sql);

    /** Begins a transaction. */
    void beginTransaction();

    /** Marks the transaction successful. */
    void setTransactionSuccessful();

    /** Ends the transaction. */
    void endTransaction();

    /** The schema version. */
    int getVersion();

    /** Compiles a statement. */
    DatabaseStatement compileStatement(String sql);

    /** Runs a query. */
    Cursor rawQuery(String query, String[] selectionArgs);

    /** Updates rows with a conflict algorithm; gives the rows changed. */
    long updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm);
}
