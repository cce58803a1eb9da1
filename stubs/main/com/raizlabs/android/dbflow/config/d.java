// Stand-in for DBFlow (ORM) FlowConfig and its Builder (a_2).
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's configuration: the application context and the database configurations.
 */
public class d {
    private final Context a;
    private final List<com.raizlabs.android.dbflow.config.a_2> b;

    private d(a_2 builder) {
        this.a = builder.a;
        this.b = builder.b;
    }

    public Context a() {
        return a;
    }

    public List<com.raizlabs.android.dbflow.config.a_2> b() {
        return b;
    }

    /** Builder. */
    public static class a_2 {
        private final Context a;
        private final List<com.raizlabs.android.dbflow.config.a_2> b = new ArrayList<>();

        public a_2(Context context) {
            this.a = context;
        }

        /** Adds a database configuration. */
        public a_2 a(com.raizlabs.android.dbflow.config.a_2 databaseConfig) {
            b.add(databaseConfig);
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
