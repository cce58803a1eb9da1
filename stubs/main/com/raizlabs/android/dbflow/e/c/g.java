// Stand-in for DBFlow (ORM) SingleKeyCacheableListModelLoader.
package com.raizlabs.android.dbflow.e.c;

/**
 * Stand-in for the ORM's list model loader through the model cache (keyed by one column).
 */
public class g<T> extends c<T> {

    public g(Class<T> table) {
        super(table);
    }

    @Override
    protected boolean b() {
        return true;
    }
}
