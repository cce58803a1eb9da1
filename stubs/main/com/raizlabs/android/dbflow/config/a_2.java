// Stand-in for DBFlow (ORM) DatabaseConfig, its Builder (a_3) and OpenHelperCreator (b_2).
package com.raizlabs.android.dbflow.config;

/**
 * Stand-in for the ORM's database configuration: which open helper a database class is opened
 * with.
 */
public class a_2 {
    private final Class<?> a;
    private final b_2 b;

    private a_2(a_3 builder) {
        this.a = builder.a;
        this.b = builder.b;
    }

    /** The database class this configuration is for. */
    public Class<?> a() {
        return a;
    }

    /** The open helper factory, or null. */
    public b_2 b() {
        return b;
    }

    /** Builder. */
    public static class a_3 {
        private final Class<?> a;
        private b_2 b;

        public a_3(Class<?> databaseClass) {
            this.a = databaseClass;
        }

        /** The open helper factory. */
        public a_3 a(b_2 creator) {
            this.b = creator;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }

    /** Makes the open helper of a database. */
    public interface b_2 {
        com.raizlabs.android.dbflow.f.b.i createHelper(com.raizlabs.android.dbflow.config.b_2 databaseDefinition,
                com.raizlabs.android.dbflow.f.b.e helperListener);
    }
}
