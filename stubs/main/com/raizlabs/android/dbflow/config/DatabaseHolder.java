// Stand-in for DBFlow (ORM) DatabaseHolder.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ORM's database holder: the type converters and the databases with their tables.
 * The generated subclass fills it.
 */
public abstract class DatabaseHolder {
    private final Map<Class<?>, com.raizlabs.android.dbflow.converter.TypeConverter> typeConverters = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseDefinitionMap = new HashMap<>();
    private final Map<Object, DatabaseDefinition> databaseNameMap = new HashMap<>();

    public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverterForClass(Class<?> type) {
        return typeConverters.get(type);
    }

    /** Registers the converter of a field type. */
    protected void putTypeConverter(Class<?> type, com.raizlabs.android.dbflow.converter.TypeConverter converter) {
        typeConverters.put(type, converter);
    }

    /** Registers the database of a table. */
    void putDatabaseForTable(Class<?> table, DatabaseDefinition database) {
        databaseDefinitionMap.put(table, database);
    }

    /** Registers a database under its class and its name. */
    void putDatabase(DatabaseDefinition database) {
        databaseNameMap.put(database.getAssociatedDatabaseClassFile(), database);
        databaseNameMap.put(database.getDatabaseName(), database);
    }

    /** Closes the open databases. */
    void reset() {
        for (DatabaseDefinition database : databaseDefinitionMap.values()) {
            database.close();
        }
    }

    /** The database of a table, or null. */
    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseDefinitionMap.get(table);
    }

    /** A database by its class or its name, or null. */
    DatabaseDefinition getDatabase(Object classOrName) {
        return databaseNameMap.get(classOrName);
    }
}
