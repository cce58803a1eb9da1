// Stand-in for DBFlow (ORM) FastStoreModelTransaction and its Builder (a_2).
package com.raizlabs.android.dbflow.f.b.a;

import com.raizlabs.android.dbflow.f.b.g;
import com.raizlabs.android.dbflow.f.i;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the ORM's fast store transaction: saves many models' rows at once through the
 * adapter's list saver.
 */
public class c<T> {
    private final i<T> a;
    private final List<T> b;

    private c(a_2<T> builder) {
        this.a = builder.a;
        this.b = builder.b;
    }

    /** Builder of a save. */
    public static <T> a_2<T> a(i<T> adapter) {
        return new a_2<>(adapter);
    }

    /** Runs on the given database. */
    public void a(g database) {
        a.createListModelSaver().a(b, database);
    }

    /** Builder. */
    public static class a_2<T> {
        private final i<T> a;
        private final List<T> b = new ArrayList<>();

        a_2(i<T> adapter) {
            this.a = adapter;
        }

        /** Adds models. */
        public a_2<T> a(Collection<? extends T> models) {
            b.addAll(models);
            return this;
        }

        public c<T> a() {
            return new c<>(this);
        }
    }
}
