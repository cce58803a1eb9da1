// Stand-in for DBFlow (ORM) Method (count).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for the ORM's SQL function column; the tables use COUNT. toString() is its SQL.
 */
public class Method implements IProperty {
    private final String query;

    private Method(String sql) {
        this.query = sql;
    }

    /** COUNT of the properties, or COUNT(*) with none. */
    public static Method count(IProperty... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property);
        }
        return new Method("COUNT(" + (properties.length == 0 ? "*" : columns) + ")");
    }

    @Override
    public String toString() {
        return query;
    }
}
