// Stand-in for DBFlow (ORM) From.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's From: the table, joins, conditions, order and limit of a select or
 * delete, which its Where adds to. Nothing runs until queryList(), querySingle(), query() or count(wrapper). Values are
 * bound to placeholders.
 */
public class From<T> {
    private final String queryStart;
    private final Class<T> table;
    private String tableAlias;
    private final List<Join<?, T>> joins = new ArrayList<>();
    private final ConditionGroup conditionGroup = ConditionGroup.clause();
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;

    From(String verb, Class<T> table) {
        this.queryStart = verb;
        this.table = table;
    }

    /** The alias of the table. */
    public From<T> as(String alias) {
        this.tableAlias = alias;
        return this;
    }

    /** Joins a table; its on(...) hands back this From. */
    public <J> Join<J, T> join(Class<J> table, Join.JoinType type) {
        Join<J, T> join = new Join<>(this, table, type);
        joins.add(join);
        return join;
    }

    /** Where: adds conditions. */
    public Where<T> where(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            conditionGroup.and(condition);
        }
        return new Where<>(this);
    }

    /** Order by. */
    public From<T> orderBy(IProperty property, boolean ascending) {
        orderBy.append(orderBy.length() == 0 ? "" : ",").append(property).append(ascending ? " ASC" : " DESC");
        return this;
    }

    /** Limit. */
    public From<T> limit(int count) {
        this.limit = count;
        return this;
    }

    /** Runs the query and loads every row. */
    @SuppressWarnings("unchecked")
    public List<T> queryList() {
        Cursor cursor = query();
        try {
            return FlowManager.getModelAdapter(table).createListModelLoader().load(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Runs the query with LIMIT 1 and loads the row, or gives null. */
    @SuppressWarnings("unchecked")
    public T querySingle() {
        limit = 1;
        Cursor cursor = query();
        try {
            return (T) FlowManager.getModelAdapter(table).createSingleModelLoader().load(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Runs the query: a select gives its cursor, a delete runs and gives null. */
    public Cursor query() {
        com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database = FlowManager.getDatabaseForTable(table).getWritableDatabase();
        List<Object> values = new ArrayList<>();
        String sql = getQuery(values);
        if (!queryStart.startsWith("DELETE")) {
            return database.rawQuery(sql, QueryBuilder.toArguments(values));
        }
        com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement = database.compileStatement(sql);
        try {
            QueryBuilder.bindValues(statement, values);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        return null;
    }

    /** Runs a count query on the given database. */
    public long count(com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
        List<Object> values = new ArrayList<>();
        com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement = database.compileStatement(getQuery(values));
        try {
            QueryBuilder.bindValues(statement, values);
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    private String getQuery(List<Object> values) {
        StringBuilder sql = new StringBuilder(queryStart).append(" FROM ").append(FlowManager.getTableName(table));
        if (tableAlias != null) {
            sql.append(" AS ").append(QueryBuilder.quoteIfNeeded(tableAlias));
        }
        for (Join<?, T> join : joins) {
            sql.append(join.getQuery(values));
        }
        String where = conditionGroup.getQuery(values);
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }
}
