// Stand-in for DBFlow (ORM) Select.
package com.raizlabs.android.dbflow.e.a;

import com.raizlabs.android.dbflow.e.a.a.b_2;

/**
 * Stand-in for the ORM's Select: the columns, all with none given.
 */
public class p {
    private final String a;

    public p(b_2... properties) {
        StringBuilder columns = new StringBuilder();
        for (b_2 property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property);
        }
        this.a = "SELECT " + (properties.length == 0 ? "*" : columns);
    }

    /** From. */
    public <T> g<T> a(Class<T> table) {
        return new g<>(a, table);
    }
}
