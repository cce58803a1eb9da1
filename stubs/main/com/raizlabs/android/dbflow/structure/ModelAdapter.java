// Stand-in for DBFlow (ORM) ModelAdapter.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.cache.ModelCache;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ORM's model adapter, the base of the generated table adapters: writes and
 * deletes a model's row through the adapter's bind members. No fields but private ones; the type
 * parameter is unbounded.
 */
public abstract class ModelAdapter<TModel> {
    private final com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition;
    private ModelCache<TModel> modelCache;

    public ModelAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<TModel> getModelClass();

    public abstract String getTableName();

    public abstract com.raizlabs.android.dbflow.sql.language.property.IProperty[] getAllColumnProperties();

    public abstract String getCreationQuery();

    public abstract boolean cachingEnabled();

    public abstract com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver<TModel, ModelAdapter<TModel>> createListModelSaver();

    public abstract com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader<TModel> createSingleModelLoader();

    public abstract com.raizlabs.android.dbflow.sql.queriable.ListModelLoader<TModel> createListModelLoader();

    public abstract boolean exists(TModel model, DatabaseWrapper database);

    public abstract com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(TModel model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, TModel model, int start);

    public abstract void bindToContentValues(ContentValues values, TModel model);

    public void bindToStatement(DatabaseStatement statement, TModel model) {
        bindToInsertStatement(statement, model, 0);
    }

    public abstract void loadFromCursor(Cursor cursor, TModel model);

    public abstract Object getCachingId(TModel model);

    public abstract String[] createCachingColumns();

    public abstract Object getCachingColumnValueFromModel(TModel model);

    public abstract Object getCachingColumnValueFromCursor(Cursor cursor);

    public abstract void reloadRelationships(TModel model, Cursor cursor);

    public abstract com.raizlabs.android.dbflow.annotation.ConflictAction getUpdateOnConflictAction();

    public abstract com.raizlabs.android.dbflow.annotation.ConflictAction getInsertOnConflictAction();

    public abstract String getCompiledStatementQuery();

    public abstract String getInsertStatementQuery();

    public abstract TModel newInstance();

    public abstract com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName);

    public int getCacheSize() {
        return 25;
    }

    public void updateAutoIncrement(TModel model, Number id) {
    }

    public Number getAutoIncrementingId(TModel model) {
        // Null here; DBFlow's base adapter throws when the table has no auto-increment column.
        return null;
    }

    public String getAutoIncrementingColumnName() {
        // Likewise null, where DBFlow's base adapter throws.
        return null;
    }

    /** Saves through this adapter. */
    public ModelAdapter<TModel> getModelSaver() {
        return this;
    }

    public synchronized ModelCache<TModel> getModelCache() {
        if (modelCache == null) {
            // Every table's cache here drops the least recently used model beyond the size;
            // DBFlow's default, a SimpleMapCache, uses the size only as the map's starting
            // capacity.
            modelCache = new ModelCache<>(getCacheSize());
        }
        return modelCache;
    }

    public void save(TModel model) {
        saveRow(model, databaseDefinition.getWritableDatabase());
    }

    public void save(TModel model, DatabaseWrapper database) {
        saveRow(model, database);
    }

    public void insert(TModel model) {
        insertRow(model, databaseDefinition.getWritableDatabase());
    }

    public void insert(TModel model, DatabaseWrapper database) {
        insertRow(model, database);
    }

    public void update(TModel model) {
        updateRow(model, databaseDefinition.getWritableDatabase());
    }

    public void update(TModel model, DatabaseWrapper database) {
        updateRow(model, database);
    }

    public void delete(TModel model) {
        deleteRow(model, databaseDefinition.getWritableDatabase());
    }

    public void delete(TModel model, DatabaseWrapper database) {
        deleteRow(model, database);
    }

    /** Saves the model's own row: updates it if it exists, else (or if no row changed) inserts. */
    public final void saveRow(TModel model, DatabaseWrapper database) {
        // Foreign-key models are not saved and no change notice goes out, unlike DBFlow's saver.
        if (!exists(model, database) || updateRow(model, database) == 0) {
            insertRow(model, database);
        }
    }

    /** Inserts the model's own row. */
    public final void insertRow(TModel model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            // The -1 of a failed insert is handed on too; DBFlow's saver sets the id only for a
            // row id above -1.
            updateAutoIncrement(model, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    /** Updates the model's own row; gives the rows changed. */
    public final long updateRow(TModel model, DatabaseWrapper database) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        List<Object> whereValues = new ArrayList<>();
        String where = getPrimaryConditionClause(model).getQuery(whereValues);
        return database.updateWithOnConflict(getTableName(), values, where, QueryBuilder.toArguments(whereValues), getUpdateOnConflictAction().getConflictAlgorithm());
    }

    /** Deletes the model's own row. */
    public final void deleteRow(TModel model, DatabaseWrapper database) {
        List<Object> whereValues = new ArrayList<>();
        DatabaseStatement statement = database.compileStatement("DELETE FROM " + getTableName() + " WHERE " + getPrimaryConditionClause(model).getQuery(whereValues));
        try {
            QueryBuilder.bindValues(statement, whereValues);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        updateAutoIncrement(model, 0);
    }
}
