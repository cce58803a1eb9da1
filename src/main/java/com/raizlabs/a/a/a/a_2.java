package com.raizlabs.a.a.a;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.f.b.f;
import com.raizlabs.android.dbflow.f.b.g;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Wraps an SQLCipher database and forwards each call to it unchanged.
 */
public class a_2 implements g {
    private final SQLiteDatabase a;

    public static a_2 a(SQLiteDatabase database) {
        return new a_2(database);
    }

    a_2(final SQLiteDatabase database) {
        this.a = database;
    }

    @Override
    public void a(String sql) {
        a.execSQL(sql);
    }

    /**
     * Transaction order: a() to begin, b() only on success, then c() always. Ending without b()
     * rolls the work back.
     */
    @Override
    public void a() {
        a.beginTransaction();
    }

    @Override
    public void b() {
        a.setTransactionSuccessful();
    }

    @Override
    public void c() {
        a.endTransaction();
    }

    @Override
    public int d() {
        return a.getVersion();
    }

    @Override
    public f b(String rawQuery) {
        // The compiled statement comes back wrapped in c. The caller closes it through that
        // wrapper's b().
        return c.a(a.compileStatement(rawQuery));
    }

    public SQLiteDatabase e() {
        return a;
    }

    @Override
    public Cursor a(String query, String[] selectionArgs) {
        return this.a.rawQuery(query, selectionArgs);
    }

    @Override
    public long a(String s, ContentValues cv, String cl, String[] ca, int i) {
        return this.a.updateWithOnConflict(s, cv, cl, ca, i);
    }
}
