// Stand-in for DBFlow (ORM) DatabaseConfig, its Builder and OpenHelperCreator.
package com.raizlabs.android.dbflow.config;

/**
 * Stand-in for the ORM's database configuration: which open helper a database class is opened
 * with.
 */
public class DatabaseConfig {
    private final Class<?> databaseClass;
    private final OpenHelperCreator helperCreator;

    private DatabaseConfig(Builder builder) {
        this.databaseClass = builder.databaseClass;
        this.helperCreator = builder.helperCreator;
    }

    /** The database class this configuration is for. */
    public Class<?> databaseClass() {
        return databaseClass;
    }

    /** The open helper factory, or null. */
    public OpenHelperCreator helperCreator() {
        return helperCreator;
    }

    /** Builder. */
    public static class Builder {
        private final Class<?> databaseClass;
        private OpenHelperCreator helperCreator;

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        /** The open helper factory. */
        public Builder openHelper(OpenHelperCreator creator) {
            this.helperCreator = creator;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }

    /** Makes the open helper of a database. */
    public interface OpenHelperCreator {
        com.raizlabs.android.dbflow.structure.database.OpenHelper createHelper(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition,
                com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener helperListener);
    }
}
