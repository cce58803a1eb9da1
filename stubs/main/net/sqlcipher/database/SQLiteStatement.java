// Stand-in for SQLCipher SQLiteStatement, over android.database.sqlite.
package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's compiled statement: hands each call to an android.database.sqlite
 * statement.
 */
public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    /**
     * Wraps an already compiled platform statement, whereas SQLCipher's own class compiles SQL
     * against its encrypted database.
     */
    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public void close() {
        statement.close();
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }
}
