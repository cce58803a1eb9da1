// Stand-in for DBFlow (ORM) ModelCache.
package com.raizlabs.android.dbflow.structure.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ORM's model cache: the models of a table by their id, the least recently used
 * dropped beyond the size.
 */
public class ModelCache<TModel> {
    private final Map<Object, TModel> cache;

    public ModelCache(final int size) {
        // LRU for every table here; DBFlow's ModelCache is abstract, leaving eviction to
        // subclasses.
        this.cache = new LinkedHashMap<Object, TModel>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, TModel> eldest) {
                return size() > size;
            }
        };
    }

    /** Adds. */
    public synchronized void addModel(Object id, TModel model) {
        cache.put(id, model);
    }

    /** Removes. */
    public synchronized void removeModel(Object id) {
        cache.remove(id);
    }

    /** Gets, or null. */
    public synchronized TModel get(Object id) {
        return cache.get(id);
    }
}
