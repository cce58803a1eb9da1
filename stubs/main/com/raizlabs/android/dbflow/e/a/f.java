// Stand-in for DBFlow (ORM) Delete.
package com.raizlabs.android.dbflow.e.a;

/**
 * Stand-in for the ORM's Delete.
 */
public class f {

    /** From. */
    public <T> g<T> a(Class<T> table) {
        return new g<>("DELETE", table);
    }
}
