// Stand-in for DBFlow (ORM) Where.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

/**
 * Stand-in for the ORM's Where: adds conditions, order and limit to its From, and runs it.
 */
public class Where<T> {
    private final From<T> from;

    Where(From<T> from) {
        this.from = from;
    }

    /** And: adds a condition. */
    public Where<T> and(SQLCondition condition) {
        from.where(condition);
        return this;
    }

    /** Order by. */
    public Where<T> orderBy(IProperty property, boolean ascending) {
        from.orderBy(property, ascending);
        return this;
    }

    /** Limit. */
    public Where<T> limit(int count) {
        from.limit(count);
        return this;
    }

    public List<T> queryList() {
        return from.queryList();
    }

    public T querySingle() {
        return from.querySingle();
    }

    public Cursor query() {
        return from.query();
    }

    public long count(com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
        return from.count(database);
    }
}
