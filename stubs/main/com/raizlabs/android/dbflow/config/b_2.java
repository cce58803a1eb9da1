// Stand-in for DBFlow (ORM) DatabaseDefinition.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.f.b.g;
import com.raizlabs.android.dbflow.f.i;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ORM's database definition: a database's name, version and table adapters, and
 * its open helper, opened on first use. The generated subclass registers the tables.
 */
public abstract class b_2 {
    private final Class<?> a;
    private final String b;
    private final int c;
    private final Map<Class<?>, i<?>> d = new LinkedHashMap<>();
    private a_2.b_2 e;
    private com.raizlabs.android.dbflow.f.b.i f;

    protected b_2(c holder, Class<?> databaseClass, String name, int version) {
        this.a = databaseClass;
        this.b = name;
        this.c = version;
        holder.a(this);
    }

    /** Registers a table and its adapter. */
    protected void a(c holder, Class<?> table, i<?> adapter) {
        d.put(table, adapter);
        holder.a(table, this);
    }

    /** Deletes the database file and opens it again, empty. */
    public void a(Context context) {
        synchronized (FlowManager.class) {
            g();
            context.deleteDatabase(b + ".db");
            b();
        }
    }

    /** Closes the database if it is open. */
    void g() {
        synchronized (FlowManager.class) {
            if (f != null) {
                f.b();
                f = null;
            }
        }
    }

    /**
     * The open database, opened with the configured helper on first use. Opening and closing hold
     * FlowManager's lock, the one FlowManager's init and look-ups take, so the two never wait on
     * each other in opposite orders.
     */
    public g b() {
        synchronized (FlowManager.class) {
            if (f == null) {
                if (e == null) {
                    throw new IllegalStateException("No open helper configured for " + b);
                }
                f = e.createHelper(this, null);
            }
            return f.a();
        }
    }

    public String c() {
        return b;
    }

    public int d() {
        return c;
    }

    public Class<?> e() {
        return a;
    }

    /** The adapters of the tables, in registration order. */
    public Collection<i<?>> f() {
        return d.values();
    }

    /** The adapter of a table, or null. */
    i<?> a(Class<?> table) {
        return d.get(table);
    }

    /** Sets the open helper factory, from the configuration. */
    void a(a_2.b_2 creator) {
        this.e = creator;
    }
}
