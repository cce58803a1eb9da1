// Stand-in for DBFlow (ORM) Join and JoinType (a_2).
package com.raizlabs.android.dbflow.e.a;

import java.util.List;

/**
 * Stand-in for the ORM's join: a table joined to the query of a From, with an alias and an ON
 * condition.
 */
public class j<TModel, TFromModel> {
    private final g<TFromModel> a;
    private final Class<TModel> b;
    private final a_2 c;
    private String d;
    private final e f = e.i();

    j(g<TFromModel> from, Class<TModel> table, a_2 type) {
        this.a = from;
        this.b = table;
        this.c = type;
    }

    /** The alias of the joined table. */
    public j<TModel, TFromModel> a(String alias) {
        this.d = alias;
        return this;
    }

    /** The ON condition; hands back the From. */
    public g<TFromModel> a(n... on) {
        for (n condition : on) {
            f.a(condition);
        }
        return a;
    }

    /** The join's SQL, adding the ON condition's values to values. */
    String a(List<Object> values) {
        return " " + c.name() + " JOIN " + com.raizlabs.android.dbflow.config.FlowManager.a(b)
                + (d != null ? " AS " + com.raizlabs.android.dbflow.e.c_2.c(d) : "")
                + " ON " + f.a(values);
    }

    /** Join type. */
    public enum a_2 {
        INNER
    }
}
