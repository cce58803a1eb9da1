// Stand-in for DBFlow (ORM) SingleKeyCacheableModelLoader.
package com.raizlabs.android.dbflow.sql.queriable;

/**
 * Stand-in for the ORM's single model loader through the model cache (keyed by one column).
 */
public class SingleKeyCacheableModelLoader<T> extends SingleModelLoader<T> {

    public SingleKeyCacheableModelLoader(Class<T> table) {
        super(table);
    }

    @Override
    protected boolean usesCache() {
        return true;
    }
}
