// Stand-in for DBFlow (ORM) ConditionGroup.
package com.raizlabs.android.dbflow.e.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's condition group: conditions joined with AND.
 */
public class e implements n {
    private final List<n> a = new ArrayList<>();

    public static e i() {
        return new e();
    }

    /** Adds a condition. */
    public e a(n condition) {
        a.add(condition);
        return this;
    }

    @Override
    public String a(List<Object> values) {
        StringBuilder sql = new StringBuilder();
        for (n condition : a) {
            sql.append(sql.length() == 0 ? "" : " AND ").append(condition.a(values));
        }
        return sql.toString();
    }
}
