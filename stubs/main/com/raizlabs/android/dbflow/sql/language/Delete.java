// Stand-in for DBFlow (ORM) Delete.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for the ORM's Delete.
 */
public class Delete {

    /** From. */
    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE", table);
    }
}
