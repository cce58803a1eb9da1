// Stand-in for DBFlow (ORM) ConflictAction.
package com.raizlabs.android.dbflow.a;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the ORM's conflict action (annotation package): what an insert or update does with
 * a row that breaks a constraint.
 */
public enum b_2 {
    REPLACE(SQLiteDatabase.CONFLICT_REPLACE);

    private final int a;

    b_2(int conflictAlgorithm) {
        this.a = conflictAlgorithm;
    }

    /** The android.database.sqlite conflict algorithm. */
    public int a() {
        return a;
    }
}
