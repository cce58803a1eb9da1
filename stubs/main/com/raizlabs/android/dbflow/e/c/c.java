// Stand-in for DBFlow (ORM) ListModelLoader.
package com.raizlabs.android.dbflow.e.c;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's list model loader: the models of all a cursor's rows.
 */
public class c<T> {
    private final Class<T> a;

    public c(Class<T> table) {
        this.a = table;
    }

    public List<T> a(Cursor cursor) {
        com.raizlabs.android.dbflow.f.i<T> adapter = FlowManager.h(a);
        List<T> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            models.add(i.a(adapter, cursor, b()));
        }
        return models;
    }

    /** Whether rows go through the adapter's model cache. */
    protected boolean b() {
        return false;
    }
}
