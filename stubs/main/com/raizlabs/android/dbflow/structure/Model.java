// Stand-in for DBFlow (ORM) Model.
package com.raizlabs.android.dbflow.structure;

/**
 * Stand-in for the ORM's model: a row that saves and deletes itself.
 */
public interface Model {

    /**
     * No exists() here, though DBFlow's Model declares one.
     */
    void save();

    void delete();

    void update();

    void insert();
}
