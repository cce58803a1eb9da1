/*
 * Adapts a compiled SQLCipher statement to the ORM's DatabaseStatement, passing each bind, query
 * and execute call straight through. Values are bound first, then one execute or query method
 * runs, and close() releases the statement.
 */
package com.raizlabs.dbflow.android.sqlcipher;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Wraps a compiled SQLCipher statement and forwards each call to it.
 */
public class SQLCipherStatement implements DatabaseStatement {
    private final SQLiteStatement statement;

    public static SQLCipherStatement from(SQLiteStatement statement) {
        return new SQLCipherStatement(statement);
    }

    /**
     * Package-private like SQLCipherDatabase's constructor; from() is the entry point.
     */
    SQLCipherStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /**
     * Returns the number of rows changed, whereas executeInsert() returns the row ID of an insert.
     */
    @Override
    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public void close() {
        statement.close();
    }

    @Override
    public long simpleQueryForLong() {
        // Reads the first column of the first row as a long.
        return statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        // The string form of the same first-column read.
        return statement.simpleQueryForString();
    }

    @Override
    public long executeInsert() {
        // Returns the new row id, or -1 when the insert fails.
        return statement.executeInsert();
    }

    /**
     * Bind indices start at 1, as in SQLite parameter binding.
     */
    @Override
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }
}
