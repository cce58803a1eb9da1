// Stand-in for DBFlow (ORM) OpenHelper.
package com.raizlabs.android.dbflow.structure.database;

/**
 * Stand-in for the ORM's open helper: opens a database on first use.
 */
public interface OpenHelper {

    /** The open database. */
    DatabaseWrapper getDatabase();

    /** Closes the database. */
    void closeDB();
}
