// Stand-in for DBFlow (ORM) SingleModelLoader.
package com.raizlabs.android.dbflow.e.c;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Stand-in for the ORM's single model loader: the model of a cursor's first row, or null.
 */
public class i<T> {
    private final Class<T> a;

    public i(Class<T> table) {
        this.a = table;
    }

    public T a(Cursor cursor) {
        return cursor.moveToFirst() ? a(FlowManager.h(a), cursor, b()) : null;
    }

    /** Whether rows go through the adapter's model cache. */
    protected boolean b() {
        return false;
    }

    /**
     * The model of the cursor's row. With the cache, a cached model gets its relations reloaded
     * instead; a new one is cached.
     */
    static <T> T a(com.raizlabs.android.dbflow.f.i<T> adapter, Cursor cursor, boolean cached) {
        Object key = cached ? adapter.getCachingColumnValueFromCursor(cursor) : null;
        T model = cached ? adapter.getModelCache().b(key) : null;
        if (model != null) {
            adapter.reloadRelationships(model, cursor);
            return model;
        }
        model = adapter.newInstance();
        adapter.loadFromCursor(cursor, model);
        if (cached) {
            adapter.getModelCache().a(key, model);
        }
        return model;
    }
}
