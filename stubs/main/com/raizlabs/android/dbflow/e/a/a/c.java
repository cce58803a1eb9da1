// Stand-in for DBFlow (ORM) Property.
package com.raizlabs.android.dbflow.e.a.a;

import com.raizlabs.android.dbflow.e.a.d;
import com.raizlabs.android.dbflow.e.a.l;
import com.raizlabs.android.dbflow.e.c_2;

import java.util.Collection;

/**
 * Stand-in for the ORM's column property of a table: builds conditions on the column. The column
 * "*" stands for all columns of the (aliased) table.
 */
public class c<T> extends a_2 {
    private final String a;
    private final l b;

    public c(Class<?> table, String columnName) {
        this(columnName, null);
    }

    private c(String columnName, l tableAlias) {
        this.a = columnName;
        this.b = tableAlias;
    }

    /** Equals. */
    public d b(T value) {
        return new d(toString(), "=", value);
    }

    /** Is: equals. */
    public d a(T value) {
        return new d(toString(), "=", value);
    }

    /** Not in; the one caller deletes the rows the list does not name. */
    public d a(Collection<T> values) {
        return new d(toString(), " NOT IN ", values);
    }

    /** The column equals another column. */
    public d a(c<?> other) {
        return new d(toString(), "=", other);
    }

    /** The column qualified by a table alias. */
    public c<T> a(l tableAlias) {
        return new c<>(a, tableAlias);
    }

    /** The quoted column name, as cursors and content values use it. */
    public String d() {
        return c_2.c(a);
    }

    @Override
    public String toString() {
        String column = a.equals("*") ? a : d();
        return b != null ? b + "." + column : column;
    }
}
