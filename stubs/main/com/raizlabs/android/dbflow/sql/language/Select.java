// Stand-in for DBFlow (ORM) Select.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for the ORM's Select: the columns, all with none given.
 */
public class Select {
    private final String query;

    public Select(IProperty... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property);
        }
        this.query = "SELECT " + (properties.length == 0 ? "*" : columns);
    }

    /** From. */
    public <T> From<T> from(Class<T> table) {
        return new From<>(query, table);
    }
}
