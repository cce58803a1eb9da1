// Stand-in for DBFlow (ORM) QueryBuilder helpers.
package com.raizlabs.android.dbflow.sql;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

import java.util.List;

/**
 * Stand-in for the ORM's query builder helpers: quoting names, and binding the values a query
 * collected for its placeholders.
 */
public class QueryBuilder {

    /** Wraps a name in backticks unless it is quoted already. */
    public static String quoteIfNeeded(String name) {
        return name.startsWith("`") ? name : "`" + name + "`";
    }

    /** The values as text, for a raw query or an update's where arguments. */
    public static String[] toArguments(List<Object> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(values.get(i));
        }
        return args;
    }

    /** Binds the values to the statement's placeholders, in order. */
    public static void bindValues(DatabaseStatement statement, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(i + 1, ((Number) value).longValue());
            } else {
                statement.bindString(i + 1, String.valueOf(value));
            }
        }
    }
}
