// Stand-in for DBFlow (ORM) OpenHelper.
package com.raizlabs.android.dbflow.f.b;

/**
 * Stand-in for the ORM's open helper: opens a database on first use.
 */
public interface i {

    /** The open database. */
    g a();

    /** Closes the database. */
    void b();
}
