// Stand-in for DBFlow (ORM) DatabaseWrapper.
package com.raizlabs.android.dbflow.f.b;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stand-in for the ORM's database wrapper.
 */
public interface g {

    /** Runs SQL that gives nothing back. */
    void a(String sql);

    /** Begins a transaction. */
    void a();

    /** Marks the transaction successful. */
    void b();

    /** Ends the transaction. */
    void c();

    /** The schema version. */
    int d();

    /** Compiles a statement. */
    f b(String sql);

    /** Runs a query. */
    Cursor a(String query, String[] selectionArgs);

    /** Updates rows with a conflict algorithm; gives the rows changed. */
    long a(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm);
}
