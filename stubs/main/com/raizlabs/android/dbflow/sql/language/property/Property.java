// Stand-in for DBFlow (ORM) Property.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.Collection;

/**
 * Stand-in for the ORM's column property of a table: builds conditions on the column. The column
 * "*" stands for all columns of the (aliased) table.
 */
public class Property<T> extends BaseProperty {
    private final String columnName;
    private final NameAlias tableAlias;

    public Property(Class<?> table, String columnName) {
        // The table argument is dropped in this stub, while DBFlow's Property keeps it for
        // getTable().
        this(columnName, null);
    }

    private Property(String columnName, NameAlias tableAlias) {
        this.columnName = columnName;
        this.tableAlias = tableAlias;
    }

    /** Equals. */
    public Condition eq(T value) {
        return new Condition(toString(), "=", value);
    }

    /** Is: equals. */
    public Condition is(T value) {
        return new Condition(toString(), "=", value);
    }

    /** Not in; the one caller deletes the rows the list does not name. */
    public Condition notIn(Collection<T> values) {
        return new Condition(toString(), " NOT IN ", values);
    }

    /** The column equals another column. */
    public Condition eq(Property<?> other) {
        return new Condition(toString(), "=", other);
    }

    /** The column qualified by a table alias. */
    public Property<T> withTable(NameAlias tableAlias) {
        return new Property<>(columnName, tableAlias);
    }

    /** The quoted column name, as cursors and content values use it. */
    public String getCursorKey() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String toString() {
        String column = columnName.equals("*") ? columnName : getCursorKey();
        return tableAlias != null ? tableAlias + "." + column : column;
    }
}
