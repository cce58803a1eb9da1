// Stand-in for DBFlow (ORM) ModelCache.
package com.raizlabs.android.dbflow.f;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ORM's model cache: the models of a table by their id, the least recently used
 * dropped beyond the size.
 */
public class a<TModel> {
    private final Map<Object, TModel> a;

    public a(final int size) {
        this.a = new LinkedHashMap<Object, TModel>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, TModel> eldest) {
                return size() > size;
            }
        };
    }

    /** Adds. */
    public synchronized void a(Object id, TModel model) {
        a.put(id, model);
    }

    /** Removes. */
    public synchronized void a(Object id) {
        a.remove(id);
    }

    /** Gets, or null. */
    public synchronized TModel b(Object id) {
        return a.get(id);
    }
}
