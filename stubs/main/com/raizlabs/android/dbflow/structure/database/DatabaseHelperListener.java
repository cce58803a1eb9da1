// Stand-in for DBFlow (ORM) DatabaseHelperListener.
package com.raizlabs.android.dbflow.structure.database;

/**
 * Stand-in for the ORM's database helper listener, a parameter type only here.
 */
public interface DatabaseHelperListener {
}
