// Stand-in for DBFlow (ORM) DatabaseDefinition.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ORM's database definition: a database's name, version and table adapters, and
 * its open helper, opened on first use. The generated subclass registers the tables.
 */
public abstract class DatabaseDefinition {
    private final Class<?> databaseClass;
    private final String databaseName;
    private final int databaseVersion;
    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private DatabaseConfig.OpenHelperCreator helperCreator;
    private com.raizlabs.android.dbflow.structure.database.OpenHelper openHelper;

    protected DatabaseDefinition(DatabaseHolder holder, Class<?> databaseClass, String name, int version) {
        this.databaseClass = databaseClass;
        this.databaseName = name;
        this.databaseVersion = version;
        holder.putDatabase(this);
    }

    /** Registers a table and its adapter. */
    protected void addModelAdapter(DatabaseHolder holder, Class<?> table, ModelAdapter<?> adapter) {
        modelAdapters.put(table, adapter);
        holder.putDatabaseForTable(table, this);
    }

    /** Deletes the database file and opens it again, empty. */
    public void reset(Context context) {
        synchronized (FlowManager.class) {
            close();
            context.deleteDatabase(databaseName + ".db");
            getWritableDatabase();
        }
    }

    /** Closes the database if it is open. */
    void close() {
        synchronized (FlowManager.class) {
            if (openHelper != null) {
                openHelper.closeDB();
                openHelper = null;
            }
        }
    }

    /**
     * The open database, opened with the configured helper on first use. Opening and closing hold
     * FlowManager's lock, the one FlowManager's init and look-ups take, so the two never wait on
     * each other in opposite orders.
     */
    public DatabaseWrapper getWritableDatabase() {
        synchronized (FlowManager.class) {
            if (openHelper == null) {
                // With no helper factory configured this throws, unlike DBFlow, which falls back
                // to opening its own FlowSQLiteOpenHelper.
                if (helperCreator == null) {
                    throw new IllegalStateException("No open helper configured for " + databaseName);
                }
                openHelper = helperCreator.createHelper(this, null);
            }
            return openHelper.getDatabase();
        }
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public Class<?> getAssociatedDatabaseClassFile() {
        return databaseClass;
    }

    /** The adapters of the tables, in registration order. */
    public Collection<ModelAdapter<?>> getModelAdapters() {
        return modelAdapters.values();
    }

    /** The adapter of a table, or null. */
    ModelAdapter<?> getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    /** Sets the open helper factory, from the configuration. */
    void setHelperCreator(DatabaseConfig.OpenHelperCreator creator) {
        this.helperCreator = creator;
    }
}
