// Stand-in for DBFlow (ORM) Method (count).
package com.raizlabs.android.dbflow.e.a;

import com.raizlabs.android.dbflow.e.a.a.b_2;

/**
 * Stand-in for the ORM's SQL function column; the tables use COUNT. toString() is its SQL.
 */
public class k implements b_2 {
    private final String a;

    private k(String sql) {
        this.a = sql;
    }

    /** COUNT of the properties, or COUNT(*) with none. */
    public static k a(b_2... properties) {
        StringBuilder columns = new StringBuilder();
        for (b_2 property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property);
        }
        return new k("COUNT(" + (properties.length == 0 ? "*" : columns) + ")");
    }

    @Override
    public String toString() {
        return a;
    }
}
