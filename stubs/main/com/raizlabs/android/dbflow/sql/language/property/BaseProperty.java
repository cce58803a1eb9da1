// Stand-in for DBFlow (ORM) BaseProperty.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stand-in for the ORM's base column property.
 */
public abstract class BaseProperty implements IProperty {
}
