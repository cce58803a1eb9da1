// Stand-in for DBFlow (ORM) BaseContentProvider.PropertyConverter.
package com.raizlabs.android.dbflow.runtime;

/**
 * Stand-in for the ORM's content provider base; the tables only use its property converter type.
 */
public abstract class BaseContentProvider {

    /** Finds a table's column property by column name. */
    public interface PropertyConverter {
        com.raizlabs.android.dbflow.sql.language.property.IProperty fromName(String columnName);
    }
}
