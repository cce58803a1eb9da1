// Stand-in for DBFlow (ORM) DatabaseStatement.
package com.raizlabs.android.dbflow.structure.database;

/**
 * Stand-in for the ORM's compiled statement. Bind indices start at 1.
 */
public interface DatabaseStatement {

    /** Runs an UPDATE or DELETE; gives the rows changed. */
    long executeUpdateDelete();

    /** Closes. */
    void close();

    /** Runs a query for one number. */
    long simpleQueryForLong();

    /** Runs a query for one text. */
    String simpleQueryForString();

    /** Runs an INSERT; gives the row id. */
    long executeInsert();

    /**
     * No bindBlob or execute here, though DBFlow's statement declares both.
     */
    void bindString(int index, String value);

    /** Binds NULL. */
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);
}
