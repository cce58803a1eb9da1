// Stand-in for DBFlow (ORM) IProperty.
package com.raizlabs.android.dbflow.e.a.a;

/**
 * Stand-in for the ORM's column property type. toString() is the column's SQL.
 */
public interface b_2 {
}
