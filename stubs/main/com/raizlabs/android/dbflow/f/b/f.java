// Stand-in for DBFlow (ORM) DatabaseStatement.
package com.raizlabs.android.dbflow.f.b;

/**
 * Stand-in for the ORM's compiled statement. Bind indices start at 1.
 */
public interface f {

    /** Runs an UPDATE or DELETE; gives the rows changed. */
    long a();

    /** Closes. */
    void b();

    /** Runs a query for one number. */
    long c();

    /** Runs a query for one text. */
    String d();

    /** Runs an INSERT; gives the row id. */
    long e();

    void a(int index, String value);

    /** Binds NULL. */
    void a(int index);

    void a(int index, long value);

    void a(int index, double value);
}
