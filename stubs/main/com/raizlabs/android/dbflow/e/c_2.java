// Stand-in for DBFlow (ORM) QueryBuilder helpers.
package com.raizlabs.android.dbflow.e;

import com.raizlabs.android.dbflow.f.b.f;

import java.util.List;

/**
 * Stand-in for the ORM's query builder helpers: quoting names, and binding the values a query
 * collected for its placeholders.
 */
public class c_2 {

    /** Wraps a name in backticks unless it is quoted already. */
    public static String c(String name) {
        return name.startsWith("`") ? name : "`" + name + "`";
    }

    /** The values as text, for a raw query or an update's where arguments. */
    public static String[] a(List<Object> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(values.get(i));
        }
        return args;
    }

    /** Binds the values to the statement's placeholders, in order. */
    public static void a(f statement, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value instanceof Double || value instanceof Float) {
                statement.a(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.a(i + 1, ((Number) value).longValue());
            } else {
                statement.a(i + 1, String.valueOf(value));
            }
        }
    }
}
