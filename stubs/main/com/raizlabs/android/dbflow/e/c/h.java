// Stand-in for DBFlow (ORM) SingleKeyCacheableModelLoader.
package com.raizlabs.android.dbflow.e.c;

/**
 * Stand-in for the ORM's single model loader through the model cache (keyed by one column).
 */
public class h<T> extends i<T> {

    public h(Class<T> table) {
        super(table);
    }

    @Override
    protected boolean b() {
        return true;
    }
}
