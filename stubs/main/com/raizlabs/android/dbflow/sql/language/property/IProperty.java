// Stand-in for DBFlow (ORM) IProperty.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stand-in for the ORM's column property type. toString() is the column's SQL.
 */
public interface IProperty {
}
