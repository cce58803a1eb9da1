// Stand-in for DBFlow's SQLCipher module SQLCipherOpenHelper.
package com.raizlabs.dbflow.android.sqlcipher;

import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Stand-in for the ORM's SQLCipher open helper: opens the definition's database file
 * (name + ".db") at its version and creates its tables. The file is not encrypted, so the cipher
 * secret is not used.
 */
public abstract class SQLCipherOpenHelper extends SQLiteOpenHelper implements com.raizlabs.android.dbflow.structure.database.OpenHelper {
    private final com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition;
    private DatabaseWrapper database;

    /**
     * The listener is ignored here; DBFlow's helper tells it of the database's open, create and
     * upgrade.
     */
    public SQLCipherOpenHelper(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition, com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener helperListener) {
        super(FlowManager.getContext(), databaseDefinition.getDatabaseName() + ".db", null, databaseDefinition.getDatabaseVersion());
        this.databaseDefinition = databaseDefinition;
    }

    protected abstract String getCipherSecret();

    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase database) {
        // Only tables are created here; DBFlow also creates views and runs the migrations.
        for (com.raizlabs.android.dbflow.structure.ModelAdapter<?> adapter : databaseDefinition.getModelAdapters()) {
            database.execSQL(adapter.getCreationQuery());
        }
    }

    /** The creation queries only add what is missing; there are no migrations. */
    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }

    @Override
    public synchronized DatabaseWrapper getDatabase() {
        if (database == null) {
            database = com.raizlabs.dbflow.android.sqlcipher.SQLCipherDatabase.from(new net.sqlcipher.database.SQLiteDatabase(getWritableDatabase()));
        }
        return database;
    }

    @Override
    public synchronized void closeDB() {
        close();
        database = null;
    }
}
