// Stand-in for DBFlow (ORM) FlowManager.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Stand-in for the ORM's entry point: init, and the databases, adapters and converters the
 * generated holder registers.
 */
public class FlowManager {
    private static Context context;
    private static DatabaseHolder databaseHolder;

    /**
     * Init. Called again with the same application it keeps the open databases and caches; a new
     * application closes them and starts from a new holder.
     */
    public static synchronized void init(FlowConfig flowConfig) {
        Context context = flowConfig.getContext().getApplicationContext();
        if (databaseHolder == null || FlowManager.context != context) {
            if (databaseHolder != null) {
                databaseHolder.reset();
            }
            try {
                databaseHolder = (DatabaseHolder) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The generated database holder is missing", e);
            }
            FlowManager.context = context;
        }
        for (DatabaseConfig databaseConfig : flowConfig.databaseConfigs()) {
            DatabaseDefinition database = databaseHolder.getDatabase(databaseConfig.databaseClass());
            if (database != null && databaseConfig.helperCreator() != null) {
                database.setHelperCreator(databaseConfig.helperCreator());
            }
        }
    }

    /** The database with this name; throws for a name no database has. */
    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition database = getDatabaseHolder().getDatabase(databaseName);
        if (database == null) {
            // An unknown name throws IllegalArgumentException here, where DBFlow throws
            // InvalidDBConfiguration.
            throw new IllegalArgumentException("No database named " + databaseName);
        }
        return database;
    }

    /** The table's quoted name. */
    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    /** The open database of a database class. */
    public static DatabaseWrapper getWritableDatabase(Class<?> databaseClass) {
        // A class with no database gives a NullPointerException in this stub, where DBFlow throws
        // InvalidDBConfiguration.
        return getDatabaseHolder().getDatabase(databaseClass).getWritableDatabase();
    }

    public static com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverterForClass(Class<?> type) {
        return getDatabaseHolder().getTypeConverterForClass(type);
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    /** The database a table belongs to. */
    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition database = getDatabaseHolder().getDatabaseForTable(table);
        if (database == null) {
            // An unregistered table throws IllegalArgumentException here, where DBFlow throws
            // InvalidDBConfiguration.
            throw new IllegalArgumentException(table + " is not a table of any database");
        }
        return database;
    }

    public static Context getContext() {
        // Before init this gives null, unlike DBFlow, which throws IllegalStateException.
        return context;
    }

    private static synchronized DatabaseHolder getDatabaseHolder() {
        if (databaseHolder == null) {
            throw new IllegalStateException("FlowManager is not initialised");
        }
        return databaseHolder;
    }
}
