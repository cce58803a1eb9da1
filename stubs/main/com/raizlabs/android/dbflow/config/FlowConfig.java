// Stand-in for DBFlow (ORM) FlowConfig and its Builder.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's configuration: the application context and the database configurations.
 */
public class FlowConfig {
    private final Context context;
    private final List<com.raizlabs.android.dbflow.config.DatabaseConfig> databaseConfigs;

    private FlowConfig(Builder builder) {
        this.context = builder.context;
        this.databaseConfigs = builder.databaseConfigs;
    }

    public Context getContext() {
        return context;
    }

    public List<com.raizlabs.android.dbflow.config.DatabaseConfig> databaseConfigs() {
        return databaseConfigs;
    }

    /** Builder. */
    public static class Builder {
        private final Context context;
        private final List<com.raizlabs.android.dbflow.config.DatabaseConfig> databaseConfigs = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Adds a database configuration. */
        public Builder addDatabaseConfig(com.raizlabs.android.dbflow.config.DatabaseConfig databaseConfig) {
            // The configs go into a list here, so two configs for one database class both stay;
            // the library's map keeps only the last.
            databaseConfigs.add(databaseConfig);
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
