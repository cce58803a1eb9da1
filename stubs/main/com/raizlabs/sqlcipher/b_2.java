// Stand-in for DBFlow's SQLCipher module SQLCipherOpenHelper.
package com.raizlabs.sqlcipher;

import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.f.b.g;

/**
 * Stand-in for the ORM's SQLCipher open helper: opens the definition's database file
 * (name + ".db") at its version and creates its tables. The file is not encrypted, so the cipher
 * secret is not used. No nested types or fields but private ones (its subclass imports short
 * names).
 */
public abstract class b_2 extends SQLiteOpenHelper implements com.raizlabs.android.dbflow.f.b.i {
    private final com.raizlabs.android.dbflow.config.b_2 a;
    private g b;

    public b_2(com.raizlabs.android.dbflow.config.b_2 databaseDefinition, com.raizlabs.android.dbflow.f.b.e helperListener) {
        super(FlowManager.b(), databaseDefinition.c() + ".db", null, databaseDefinition.d());
        this.a = databaseDefinition;
    }

    protected abstract String getCipherSecret();

    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase database) {
        for (com.raizlabs.android.dbflow.f.i<?> adapter : a.f()) {
            database.execSQL(adapter.getCreationQuery());
        }
    }

    /** The creation queries only add what is missing; there are no migrations. */
    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }

    @Override
    public synchronized g a() {
        if (b == null) {
            b = com.raizlabs.a.a.a.a_2.a(new net.sqlcipher.database.SQLiteDatabase(getWritableDatabase()));
        }
        return b;
    }

    @Override
    public synchronized void b() {
        close();
        b = null;
    }
}
