// Stand-in for DBFlow (ORM) SingleModelLoader.
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Stand-in for the ORM's single model loader: the model of a cursor's first row, or null.
 */
public class SingleModelLoader<T> {
    private final Class<T> modelClass;

    public SingleModelLoader(Class<T> table) {
        this.modelClass = table;
    }

    public T load(Cursor cursor) {
        // The cursor stays open here, and a null one throws; DBFlow's loader gives null for a null
        // cursor and closes the cursor it reads.
        return cursor.moveToFirst() ? loadModel(FlowManager.getModelAdapter(modelClass), cursor, usesCache()) : null;
    }

    /** Whether rows go through the adapter's model cache. */
    protected boolean usesCache() {
        return false;
    }

    /**
     * The model of the cursor's row. With the cache, a cached model gets its relations reloaded
     * instead; a new one is cached.
     */
    static <T> T loadModel(com.raizlabs.android.dbflow.structure.ModelAdapter<T> adapter, Cursor cursor, boolean cached) {
        Object key = cached ? adapter.getCachingColumnValueFromCursor(cursor) : null;
        T model = cached ? adapter.getModelCache().get(key) : null;
        if (model != null) {
            adapter.reloadRelationships(model, cursor);
            return model;
        }
        model = adapter.newInstance();
        adapter.loadFromCursor(cursor, model);
        if (cached) {
            adapter.getModelCache().addModel(key, model);
        }
        return model;
    }
}
