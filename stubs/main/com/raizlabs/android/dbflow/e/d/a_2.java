// Stand-in for DBFlow (ORM) CacheableListModelSaver.
package com.raizlabs.android.dbflow.e.d;

import com.raizlabs.android.dbflow.f.i;

import java.util.Collection;

/**
 * Stand-in for the ORM's list saver through the model cache: saves each model's own row (no
 * cascade) and caches it.
 */
public class a_2<TModel, TAdapter extends i<TModel>> {
    private final TAdapter a;

    public a_2(TAdapter adapter) {
        this.a = adapter;
    }

    public void a(Collection<? extends TModel> models, com.raizlabs.android.dbflow.f.b.g database) {
        for (TModel model : models) {
            a.a(model, database);
            a.getModelCache().a(a.getCachingId(model), model);
        }
    }
}
