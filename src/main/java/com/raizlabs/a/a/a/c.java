package com.raizlabs.a.a.a;

import com.raizlabs.android.dbflow.f.b.f;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Wraps a compiled SQLCipher statement and forwards each call to it.
 */
public class c implements f {
    private final SQLiteStatement a;

    public static c a(SQLiteStatement statement) {
        return new c(statement);
    }

    c(SQLiteStatement statement) {
        this.a = statement;
    }

    /**
     * Returns the number of rows changed, whereas e() returns the row ID of an insert.
     */
    @Override
    public long a() {
        return a.executeUpdateDelete();
    }

    @Override
    public void b() {
        a.close();
    }

    @Override
    public long c() {
        return a.simpleQueryForLong();
    }

    @Override
    public String d() {
        return a.simpleQueryForString();
    }

    @Override
    public long e() {
        return a.executeInsert();
    }

    /**
     * Bind indices start at 1, as in SQLite parameter binding.
     */
    @Override
    public void a(int index, String value) {
        a.bindString(index, value);
    }

    @Override
    public void a(int index) {
        a.bindNull(index);
    }

    @Override
    public void a(int index, long value) {
        a.bindLong(index, value);
    }

    @Override
    public void a(int index, double value) {
        a.bindDouble(index, value);
    }
}
