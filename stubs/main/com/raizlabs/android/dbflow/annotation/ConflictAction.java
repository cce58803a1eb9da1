// Stand-in for DBFlow (ORM) ConflictAction.
package com.raizlabs.android.dbflow.annotation;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the ORM's conflict action (annotation package): what an insert or update does with
 * a row that breaks a constraint.
 */
public enum ConflictAction {
    /**
     * Only REPLACE; the real enum also has NONE, ROLLBACK, ABORT, FAIL and IGNORE.
     */
    REPLACE(SQLiteDatabase.CONFLICT_REPLACE);

    private final int conflictAlgorithm;

    ConflictAction(int conflictAlgorithm) {
        this.conflictAlgorithm = conflictAlgorithm;
    }

    /** The android.database.sqlite conflict algorithm. */
    public int getConflictAlgorithm() {
        return conflictAlgorithm;
    }
}
