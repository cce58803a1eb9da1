// Stand-in for DBFlow (ORM) Model.
package com.raizlabs.android.dbflow.f;

/**
 * Stand-in for the ORM's model: a row that saves and deletes itself.
 */
public interface h {

    void save();

    void delete();

    void update();

    void insert();
}
