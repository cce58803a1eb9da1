// Stand-in for DBFlow (ORM) FastStoreModelTransaction and its Builder.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the ORM's fast store transaction: saves many models' rows at once through the
 * adapter's list saver.
 */
public class FastStoreModelTransaction<T> {
    private final ModelAdapter<T> modelAdapter;
    private final List<T> models;

    private FastStoreModelTransaction(Builder<T> builder) {
        this.modelAdapter = builder.modelAdapter;
        this.models = builder.models;
    }

    /** Builder of a save. */
    public static <T> Builder<T> saveBuilder(ModelAdapter<T> adapter) {
        // Only saves are built here; DBFlow also builds inserts, updates and deletes.
        return new Builder<>(adapter);
    }

    /** Runs on the given database. */
    public void execute(DatabaseWrapper database) {
        modelAdapter.createListModelSaver().saveAll(models, database);
    }

    /** Builder. */
    public static class Builder<T> {
        private final ModelAdapter<T> modelAdapter;
        private final List<T> models = new ArrayList<>();

        Builder(ModelAdapter<T> adapter) {
            this.modelAdapter = adapter;
        }

        /** Adds models. */
        public Builder<T> addAll(Collection<? extends T> models) {
            // There is no single add here, unlike DBFlow's builder.
            this.models.addAll(models);
            return this;
        }

        public FastStoreModelTransaction<T> build() {
            return new FastStoreModelTransaction<>(this);
        }
    }
}
