// Stand-in for DBFlow (ORM) DatabaseHolder.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ORM's database holder: the type converters and the databases with their tables.
 * The generated subclass fills it.
 */
public abstract class c {
    private final Map<Class<?>, com.raizlabs.android.dbflow.b.e> a = new HashMap<>();
    private final Map<Class<?>, b_2> b = new HashMap<>();
    private final Map<Object, b_2> d = new HashMap<>();

    public com.raizlabs.android.dbflow.b.e getTypeConverterForClass(Class<?> type) {
        return a.get(type);
    }

    /** Registers the converter of a field type. */
    protected void a(Class<?> type, com.raizlabs.android.dbflow.b.e converter) {
        a.put(type, converter);
    }

    /** Registers the database of a table. */
    void a(Class<?> table, b_2 database) {
        b.put(table, database);
    }

    /** Registers a database under its class and its name. */
    void a(b_2 database) {
        d.put(database.e(), database);
        d.put(database.c(), database);
    }

    /** Closes the open databases. */
    void a() {
        for (b_2 database : b.values()) {
            database.g();
        }
    }

    /** The database of a table, or null. */
    b_2 b(Class<?> table) {
        return b.get(table);
    }

    /** A database by its class or its name, or null. */
    b_2 c(Object classOrName) {
        return d.get(classOrName);
    }
}
