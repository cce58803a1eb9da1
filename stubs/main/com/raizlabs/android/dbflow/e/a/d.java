// Stand-in for DBFlow (ORM) Condition and Condition.In.
package com.raizlabs.android.dbflow.e.a;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the ORM's condition on one column: the column compared with a value, a list of
 * values or another column. A null value is SQL NULL, which no comparison matches.
 */
public class d implements n {
    private final String a;
    private final String b;
    private final Object c;

    /** The value may be a single value, a Collection (for " NOT IN ") or another column property. */
    public d(String column, String operator, Object value) {
        this.a = column;
        this.b = operator;
        this.c = value;
    }

    @Override
    public String a(List<Object> values) {
        if (c instanceof Collection) {
            StringBuilder placeholders = new StringBuilder();
            for (Object value : (Collection<?>) c) {
                placeholders.append(placeholders.length() == 0 ? "?" : ",?");
                values.add(value);
            }
            return a + b + "(" + placeholders + ")";
        }
        if (c instanceof com.raizlabs.android.dbflow.e.a.a.c) {
            return a + b + c;
        }
        if (c == null) {
            return a + b + "NULL";
        }
        values.add(c);
        return a + b + "?";
    }
}
