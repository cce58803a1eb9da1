// Stand-in for DBFlow (ORM) ListModelLoader.
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's list model loader: the models of all a cursor's rows.
 */
public class ListModelLoader<T> {
    private final Class<T> modelClass;

    public ListModelLoader(Class<T> table) {
        this.modelClass = table;
    }

    public List<T> load(Cursor cursor) {
        com.raizlabs.android.dbflow.structure.ModelAdapter<T> adapter = FlowManager.getModelAdapter(modelClass);
        List<T> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            models.add(SingleModelLoader.loadModel(adapter, cursor, usesCache()));
        }
        return models;
    }

    /** Whether rows go through the adapter's model cache. */
    protected boolean usesCache() {
        return false;
    }
}
