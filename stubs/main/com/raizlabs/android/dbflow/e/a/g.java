// Stand-in for DBFlow (ORM) From and Where.
package com.raizlabs.android.dbflow.e.a;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's From and Where: the table, joins, conditions, order and limit of a select
 * or delete. Nothing runs until b(), c(), e() or a(wrapper). Values are bound to placeholders.
 */
public class g<T> {
    private final String a;
    private final Class<T> b;
    private String c;
    private final List<j<?, T>> d = new ArrayList<>();
    private final e h = e.i();
    private final StringBuilder i = new StringBuilder();
    private int m = -1;

    g(String verb, Class<T> table) {
        this.a = verb;
        this.b = table;
    }

    /** The alias of the table. */
    public g<T> a(String alias) {
        this.c = alias;
        return this;
    }

    /** Joins a table; its a(on...) hands back this From. */
    public <J> j<J, T> a(Class<J> table, j.a_2 type) {
        j<J, T> join = new j<>(this, table, type);
        d.add(join);
        return join;
    }

    /** Where, with no condition yet. */
    public g<T> f() {
        return this;
    }

    /** Where, and: adds conditions. */
    public g<T> a(n... conditions) {
        for (n condition : conditions) {
            h.a(condition);
        }
        return this;
    }

    /** Order by. */
    public g<T> a(b_2 property, boolean ascending) {
        i.append(i.length() == 0 ? "" : ",").append(property).append(ascending ? " ASC" : " DESC");
        return this;
    }

    /** Limit. */
    public g<T> a(int count) {
        this.m = count;
        return this;
    }

    /** Runs the query and loads every row. */
    @SuppressWarnings("unchecked")
    public List<T> b() {
        Cursor cursor = e();
        try {
            return FlowManager.h(b).createListModelLoader().a(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Runs the query with LIMIT 1 and loads the row, or gives null. */
    @SuppressWarnings("unchecked")
    public T c() {
        m = 1;
        Cursor cursor = e();
        try {
            return (T) FlowManager.h(b).createSingleModelLoader().a(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Runs the query: a select gives its cursor, a delete runs and gives null. */
    public Cursor e() {
        com.raizlabs.android.dbflow.f.b.g database = FlowManager.b(b).b();
        List<Object> values = new ArrayList<>();
        String sql = o(values);
        if (!a.startsWith("DELETE")) {
            return database.a(sql, c_2.a(values));
        }
        com.raizlabs.android.dbflow.f.b.f statement = database.b(sql);
        try {
            c_2.a(statement, values);
            statement.a();
        } finally {
            statement.b();
        }
        return null;
    }

    /** Runs a count query on the given database. */
    public long a(com.raizlabs.android.dbflow.f.b.g database) {
        List<Object> values = new ArrayList<>();
        com.raizlabs.android.dbflow.f.b.f statement = database.b(o(values));
        try {
            c_2.a(statement, values);
            return statement.c();
        } finally {
            statement.b();
        }
    }

    private String o(List<Object> values) {
        StringBuilder sql = new StringBuilder(a).append(" FROM ").append(FlowManager.a(b));
        if (c != null) {
            sql.append(" AS ").append(c_2.c(c));
        }
        for (j<?, T> join : d) {
            sql.append(join.a(values));
        }
        String where = h.a(values);
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (i.length() > 0) {
            sql.append(" ORDER BY ").append(i);
        }
        if (m >= 0) {
            sql.append(" LIMIT ").append(m);
        }
        return sql.toString();
    }
}
