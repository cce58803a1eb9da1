// Stand-in for DBFlow (ORM) ConditionGroup.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's condition group: conditions joined with AND.
 */
public class ConditionGroup implements SQLCondition {
    private final List<SQLCondition> conditions = new ArrayList<>();

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    /** Adds a condition. */
    public ConditionGroup and(SQLCondition condition) {
        // Only AND joins here; DBFlow's group also joins with or(...).
        conditions.add(condition);
        return this;
    }

    @Override
    public String getQuery(List<Object> values) {
        StringBuilder sql = new StringBuilder();
        for (SQLCondition condition : conditions) {
            sql.append(sql.length() == 0 ? "" : " AND ").append(condition.getQuery(values));
        }
        return sql.toString();
    }
}
