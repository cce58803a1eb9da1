// Stand-in for DBFlow (ORM) Join and JoinType.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stand-in for the ORM's join: a table joined to the query of a From, with an alias and an ON
 * condition.
 */
public class Join<TModel, TFromModel> {
    private final From<TFromModel> from;
    private final Class<TModel> table;
    private final JoinType type;
    private String alias;
    private final ConditionGroup onGroup = ConditionGroup.clause();

    Join(From<TFromModel> from, Class<TModel> table, JoinType type) {
        this.from = from;
        this.table = table;
        this.type = type;
    }

    /** The alias of the joined table. */
    public Join<TModel, TFromModel> as(String alias) {
        this.alias = alias;
        return this;
    }

    /** The ON condition; hands back the From. */
    public From<TFromModel> on(SQLCondition... on) {
        for (SQLCondition condition : on) {
            onGroup.and(condition);
        }
        return from;
    }

    /** The join's SQL, adding the ON condition's values to values. */
    String getQuery(List<Object> values) {
        return " " + type.name() + " JOIN " + com.raizlabs.android.dbflow.config.FlowManager.getTableName(table)
                + (alias != null ? " AS " + com.raizlabs.android.dbflow.sql.QueryBuilder.quoteIfNeeded(alias) : "")
                + " ON " + onGroup.getQuery(values);
    }

    /** Join type. */
    public enum JoinType {
        /**
         * Only INNER here; DBFlow's JoinType also has LEFT_OUTER, CROSS and NATURAL.
         */
        INNER
    }
}
