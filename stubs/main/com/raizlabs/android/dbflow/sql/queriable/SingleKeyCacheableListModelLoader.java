// Stand-in for DBFlow (ORM) SingleKeyCacheableListModelLoader.
package com.raizlabs.android.dbflow.sql.queriable;

/**
 * Stand-in for the ORM's list model loader through the model cache (keyed by one column).
 */
public class SingleKeyCacheableListModelLoader<T> extends ListModelLoader<T> {

    public SingleKeyCacheableListModelLoader(Class<T> table) {
        super(table);
    }

    @Override
    protected boolean usesCache() {
        return true;
    }
}
