// Stand-in for DBFlow (ORM) ModelAdapter.
package com.raizlabs.android.dbflow.f;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.e.c_2;
import com.raizlabs.android.dbflow.f.b.f;
import com.raizlabs.android.dbflow.f.b.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's model adapter, the base of the generated table adapters: writes and
 * deletes a model's row through the adapter's bind members. No fields but private ones and no
 * nested types (the adapters' imports use short names); the type parameter is unbounded.
 */
public abstract class i<TModel> {
    private final com.raizlabs.android.dbflow.config.b_2 j;
    private a<TModel> b;

    public i(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
        this.j = databaseDefinition;
    }

    public abstract Class<TModel> getModelClass();

    public abstract String getTableName();

    public abstract com.raizlabs.android.dbflow.e.a.a.b_2[] getAllColumnProperties();

    public abstract String getCreationQuery();

    public abstract boolean cachingEnabled();

    public abstract com.raizlabs.android.dbflow.e.d.a_2<TModel, i<TModel>> createListModelSaver();

    public abstract com.raizlabs.android.dbflow.e.c.i<TModel> createSingleModelLoader();

    public abstract com.raizlabs.android.dbflow.e.c.c<TModel> createListModelLoader();

    public abstract boolean exists(TModel model, g database);

    public abstract com.raizlabs.android.dbflow.e.a.e getPrimaryConditionClause(TModel model);

    public abstract void bindToInsertStatement(f statement, TModel model, int start);

    public abstract void bindToContentValues(ContentValues values, TModel model);

    public void bindToStatement(f statement, TModel model) {
        bindToInsertStatement(statement, model, 0);
    }

    public abstract void loadFromCursor(Cursor cursor, TModel model);

    public abstract Object getCachingId(TModel model);

    public abstract String[] createCachingColumns();

    public abstract Object getCachingColumnValueFromModel(TModel model);

    public abstract Object getCachingColumnValueFromCursor(Cursor cursor);

    public abstract void reloadRelationships(TModel model, Cursor cursor);

    public abstract com.raizlabs.android.dbflow.a.b_2 getUpdateOnConflictAction();

    public abstract com.raizlabs.android.dbflow.a.b_2 getInsertOnConflictAction();

    public abstract String getCompiledStatementQuery();

    public abstract String getInsertStatementQuery();

    public abstract TModel newInstance();

    public abstract com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName);

    public int getCacheSize() {
        return 25;
    }

    public void updateAutoIncrement(TModel model, Number id) {
    }

    public Number getAutoIncrementingId(TModel model) {
        return null;
    }

    public String getAutoIncrementingColumnName() {
        return null;
    }

    /** Saves through this adapter. */
    public i<TModel> getModelSaver() {
        return this;
    }

    public synchronized a<TModel> getModelCache() {
        if (b == null) {
            b = new a<>(getCacheSize());
        }
        return b;
    }

    public void save(TModel model) {
        a(model, j.b());
    }

    public void save(TModel model, g database) {
        a(model, database);
    }

    public void insert(TModel model) {
        b(model, j.b());
    }

    public void insert(TModel model, g database) {
        b(model, database);
    }

    public void update(TModel model) {
        c(model, j.b());
    }

    public void update(TModel model, g database) {
        c(model, database);
    }

    public void delete(TModel model) {
        d(model, j.b());
    }

    public void delete(TModel model, g database) {
        d(model, database);
    }

    /** Saves the model's own row: updates it if it exists, else (or if no row changed) inserts. */
    public final void a(TModel model, g database) {
        if (!exists(model, database) || c(model, database) == 0) {
            b(model, database);
        }
    }

    /** Inserts the model's own row. */
    public final void b(TModel model, g database) {
        f statement = database.b(getInsertStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            updateAutoIncrement(model, statement.e());
        } finally {
            statement.b();
        }
    }

    /** Updates the model's own row; gives the rows changed. */
    public final long c(TModel model, g database) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        List<Object> whereValues = new ArrayList<>();
        String where = getPrimaryConditionClause(model).a(whereValues);
        return database.a(getTableName(), values, where, c_2.a(whereValues), getUpdateOnConflictAction().a());
    }

    /** Deletes the model's own row. */
    public final void d(TModel model, g database) {
        List<Object> whereValues = new ArrayList<>();
        f statement = database.b("DELETE FROM " + getTableName() + " WHERE " + getPrimaryConditionClause(model).a(whereValues));
        try {
            c_2.a(statement, whereValues);
            statement.a();
        } finally {
            statement.b();
        }
        updateAutoIncrement(model, 0);
    }
}
