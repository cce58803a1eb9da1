// Stand-in for DBFlow (ORM) BaseProperty.
package com.raizlabs.android.dbflow.e.a.a;

/**
 * Stand-in for the ORM's base column property.
 */
public abstract class a_2 implements b_2 {
}
