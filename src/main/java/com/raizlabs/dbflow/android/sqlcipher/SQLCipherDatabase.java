/*
 * Adapts an SQLCipher database to the ORM's DatabaseWrapper interface. Each method calls the
 * same-named method on the wrapped database, and compileStatement wraps the compiled statement in
 * SQLCipherStatement so the ORM sees its own statement type.
 */
package com.raizlabs.dbflow.android.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Wraps an SQLCipher database and forwards each call to it unchanged.
 */
public class SQLCipherDatabase implements DatabaseWrapper {
    private final SQLiteDatabase database;

    public static SQLCipherDatabase from(SQLiteDatabase database) {
        return new SQLCipherDatabase(database);
    }

    /**
     * The constructor is package-private, so code elsewhere goes through from().
     */
    SQLCipherDatabase(final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    /**
     * Transaction order: beginTransaction() to begin, setTransactionSuccessful() only on success,
     * then endTransaction() always. Ending without setTransactionSuccessful() rolls the work back.
     */
    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public DatabaseStatement compileStatement(String rawQuery) {
        // The compiled statement comes back wrapped in SQLCipherStatement. The caller closes it
        // through that wrapper's close().
        return SQLCipherStatement.from(database.compileStatement(rawQuery));
    }

    /**
     * Gives direct access to the wrapped database for calls the interface does not cover.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public Cursor rawQuery(String query, String[] selectionArgs) {
        // The returned cursor belongs to the caller, who must close it.
        return this.database.rawQuery(query, selectionArgs);
    }

    @Override
    public long updateWithOnConflict(String s, ContentValues cv, String cl, String[] ca, int i) {
        // The arguments are the table, the new values, the where clause, its arguments and the
        // conflict algorithm; the row count is returned as a long.
        return this.database.updateWithOnConflict(s, cv, cl, ca, i);
    }
}
