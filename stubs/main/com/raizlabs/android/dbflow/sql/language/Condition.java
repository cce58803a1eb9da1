// Stand-in for DBFlow (ORM) Condition and Condition.In.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the ORM's condition on one column: the column compared with a value, a list of
 * values or another column. A null value is SQL NULL, which no comparison matches.
 */
public class Condition implements SQLCondition {
    private final String columnName;
    private final String operation;
    private final Object value;

    /** The value may be a single value, a Collection (for " NOT IN ") or another column property. */
    public Condition(String column, String operator, Object value) {
        this.columnName = column;
        this.operation = operator;
        this.value = value;
    }

    @Override
    public String getQuery(List<Object> values) {
        if (value instanceof Collection) {
            StringBuilder placeholders = new StringBuilder();
            for (Object value : (Collection<?>) value) {
                placeholders.append(placeholders.length() == 0 ? "?" : ",?");
                values.add(value);
            }
            return columnName + operation + "(" + placeholders + ")";
        }
        if (value instanceof com.raizlabs.android.dbflow.sql.language.property.Property) {
            return columnName + operation + value;
        }
        if (value == null) {
            return columnName + operation + "NULL";
        }
        values.add(value);
        return columnName + operation + "?";
    }
}
