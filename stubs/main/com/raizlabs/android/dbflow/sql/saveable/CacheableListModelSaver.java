// Stand-in for DBFlow (ORM) CacheableListModelSaver.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Collection;

/**
 * Stand-in for the ORM's list saver through the model cache: saves each model's own row (no
 * cascade) and caches it.
 */
public class CacheableListModelSaver<TModel, TAdapter extends ModelAdapter<TModel>> {
    private final TAdapter modelAdapter;

    public CacheableListModelSaver(TAdapter adapter) {
        this.modelAdapter = adapter;
    }

    public void saveAll(Collection<? extends TModel> models, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database) {
        for (TModel model : models) {
            modelAdapter.saveRow(model, database);
            // Cached regardless; DBFlow's saver caches only models whose save reports success.
            modelAdapter.getModelCache().addModel(modelAdapter.getCachingId(model), model);
        }
    }
}
