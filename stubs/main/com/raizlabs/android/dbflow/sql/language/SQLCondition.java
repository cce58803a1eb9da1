// Stand-in for DBFlow (ORM) SQLCondition.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stand-in for the ORM's SQL condition.
 */
public interface SQLCondition {

    /** The condition's SQL, with a placeholder for each value, which it adds to values. */
    String getQuery(List<Object> values);
}
