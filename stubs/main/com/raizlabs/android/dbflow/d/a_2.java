// Stand-in for DBFlow (ORM) BaseContentProvider.PropertyConverter (a_3).
package com.raizlabs.android.dbflow.d;

/**
 * Stand-in for the ORM's content provider base; the tables only use its property converter type.
 */
public abstract class a_2 {

    /** Finds a table's column property by column name. */
    public interface a_3 {
        com.raizlabs.android.dbflow.e.a.a.b_2 fromName(String columnName);
    }
}
