// Stand-in for DBFlow (ORM) SQLCondition.
package com.raizlabs.android.dbflow.e.a;

import java.util.List;

/**
 * Stand-in for the ORM's SQL condition.
 */
public interface n {

    /** The condition's SQL, with a placeholder for each value, which it adds to values. */
    String a(List<Object> values);
}
