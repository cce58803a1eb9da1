// Stand-in for DBFlow (ORM) FlowManager.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.f.b.g;
import com.raizlabs.android.dbflow.f.i;

/**
 * Stand-in for the ORM's entry point: init, and the databases, adapters and converters the
 * generated holder registers.
 */
public class FlowManager {
    private static Context a;
    private static c b;

    /**
     * Init. Called again with the same application it keeps the open databases and caches; a new
     * application closes them and starts from a new holder.
     */
    public static synchronized void a(d flowConfig) {
        Context context = flowConfig.a().getApplicationContext();
        if (b == null || a != context) {
            if (b != null) {
                b.a();
            }
            try {
                b = (c) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The generated database holder is missing", e);
            }
            a = context;
        }
        for (a_2 databaseConfig : flowConfig.b()) {
            b_2 database = b.c(databaseConfig.a());
            if (database != null && databaseConfig.b() != null) {
                database.a(databaseConfig.b());
            }
        }
    }

    /** The database with this name; throws for a name no database has. */
    public static b_2 a(String databaseName) {
        b_2 database = c().c(databaseName);
        if (database == null) {
            throw new IllegalArgumentException("No database named " + databaseName);
        }
        return database;
    }

    /** The table's quoted name. */
    public static String a(Class<?> table) {
        return h(table).getTableName();
    }

    /** The open database of a database class. */
    public static g d(Class<?> databaseClass) {
        return c().c(databaseClass).b();
    }

    public static com.raizlabs.android.dbflow.b.e f(Class<?> type) {
        return c().getTypeConverterForClass(type);
    }

    @SuppressWarnings("unchecked")
    public static <T> i<T> h(Class<T> table) {
        return (i<T>) b(table).a(table);
    }

    /** The database a table belongs to. */
    public static b_2 b(Class<?> table) {
        b_2 database = c().b(table);
        if (database == null) {
            throw new IllegalArgumentException(table + " is not a table of any database");
        }
        return database;
    }

    public static Context b() {
        return a;
    }

    private static synchronized c c() {
        if (b == null) {
            throw new IllegalStateException("FlowManager is not initialised");
        }
        return b;
    }
}
