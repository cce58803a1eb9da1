/*
 * Maps Activity objects to and from the `Activity` SQLite table through DBFlow's ModelAdapter
 * contract. Writes go through the bind methods, which turn createdAt into a Long with the Date
 * converter and kind into a String with ActivityKindConverter, and store only the ids of the
 * linked User and Key. Reads go through loadFromCursor, which reverses those conversions and
 * fetches the linked User and Key rows with extra queries. Inserts and updates use INSERT OR
 * REPLACE keyed on id, and a model cache keyed on the same id is kept in step by the save, insert,
 * update and delete overrides.
 */
package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavilor.android.model.converters.ActivityKindConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader;
import com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Date;

public final class Activity_Adapter extends ModelAdapter<Activity> {
    /**
     * Converts the kind field to and from the String stored in the kind column.
     */
    private final ActivityKindConverter typeConverterActivityKindConverter = new ActivityKindConverter();
    private final DateConverter global_typeConverterDateConverter;

    public Activity_Adapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The Date converter is looked up in the holder's registry for Date.class rather than
        // created here, so createdAt is stored in whatever form that registered converter
        // produces; the cast throws ClassCastException if the registered converter is not a
        // DateConverter.
        this.global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<Activity> getModelClass() {
        return Activity.class;
    }

    @Override
    public final String getTableName() {
        return "`Activity`";
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.language.property.IProperty[] getAllColumnProperties() {
        return Activity_Table.getAllColumnProperties();
    }

    @Override
    public final String getCreationQuery() {
        // id is the primary key, and user_id and key_id refer to the id columns of the User and
        // Key tables, whose names come from FlowManager. NO ACTION means deleting or updating a
        // User or Key never cascades into Activity rows.
        return "CREATE TABLE IF NOT EXISTS `Activity`(`id` TEXT,`createdAt` INTEGER,`kind` TEXT,`value` TEXT,`user_id` TEXT,`key_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`user_id`) REFERENCES " + FlowManager.getTableName(User.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`key_id`) REFERENCES " + FlowManager.getTableName(Key.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    /**
     * Turning caching on makes DBFlow use the cache-aware list saver and loaders below, and it is
     * the reason the save, insert, update and delete overrides maintain getModelCache().
     */
    @Override
    public final boolean cachingEnabled() {
        return true;
    }

    @Override
    public final CacheableListModelSaver<Activity, ModelAdapter<Activity>> createListModelSaver() {
        return new CacheableListModelSaver<>(getModelSaver());
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader createSingleModelLoader() {
        return new com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader<>(getModelClass());
    }

    @Override
    public final boolean exists(Activity activity, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Counts the rows whose id equals the model's id, so an Activity exists only when a row
        // with the same primary key is already stored.
        return new Select(Method.count()).from(Activity.class).where(getPrimaryConditionClause(activity)).count(wrapper) > 0L;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(Activity activity) {
        ConditionGroup clause = ConditionGroup.clause();
        // Only id is in the primary clause, so exists, update and delete match rows on id alone.
        clause.and(Activity_Table.id.eq(activity.id));
        return clause;
    }

    /**
     * Binds six values at positions i+1 to i+6, in the same column order as
     * getInsertStatementQuery; reordering these binds would write values into the wrong columns.
     * Each null field binds SQL NULL, and so does a user or key object whose id is null.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Activity activity, int i) {
        if (activity.id != null) {
            statement.bindString(i + 1, activity.id);
        } else {
            statement.bindNull(i + 1);
        }
        // createdAt is converted to a Long before binding; a null Date skips the converter and
        // binds NULL.
        Long refCreatedAt = activity.createdAt != null ? this.global_typeConverterDateConverter.getDBValue(activity.createdAt) : null;
        if (refCreatedAt != null) {
            statement.bindLong(i + 2, refCreatedAt.longValue());
        } else {
            statement.bindNull(i + 2);
        }
        String refKind = activity.kind != null ? this.typeConverterActivityKindConverter.getDBValue(activity.kind) : null;
        if (refKind != null) {
            statement.bindString(i + 3, refKind);
        } else {
            statement.bindNull(i + 3);
        }
        if (activity.value != null) {
            statement.bindString(i + 4, activity.value);
        } else {
            statement.bindNull(i + 4);
        }
        // Only the linked user's id is written; the User object itself is not saved by this
        // method.
        if (activity.user != null) {
            if (activity.user.id != null) {
                statement.bindString(i + 5, activity.user.id);
            } else {
                statement.bindNull(i + 5);
            }
        } else {
            statement.bindNull(i + 5);
        }
        if (activity.key != null) {
            if (activity.key.id != null) {
                statement.bindString(i + 6, activity.key.id);
                // These returns end the method early, so the bindNull below runs only when key is
                // null.
                return;
            } else {
                statement.bindNull(i + 6);
                return;
            }
        }
        statement.bindNull(i + 6);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Activity activity) {
        // ContentValues get the same six columns as the insert statement.
        bindToInsertValues(contentValues, activity);
    }

    /**
     * Fills ContentValues with the column keys from Activity_Table, using the same null rules as
     * bindToInsertStatement.
     */
    public final void bindToInsertValues(ContentValues contentValues, Activity activity) {
        if (activity.id != null) {
            contentValues.put(Activity_Table.id.getCursorKey(), activity.id);
        } else {
            contentValues.putNull(Activity_Table.id.getCursorKey());
        }
        Long refCreatedAt = activity.createdAt != null ? this.global_typeConverterDateConverter.getDBValue(activity.createdAt) : null;
        if (refCreatedAt != null) {
            contentValues.put(Activity_Table.createdAt.getCursorKey(), refCreatedAt);
        } else {
            contentValues.putNull(Activity_Table.createdAt.getCursorKey());
        }
        String refKind = activity.kind != null ? this.typeConverterActivityKindConverter.getDBValue(activity.kind) : null;
        if (refKind != null) {
            contentValues.put(Activity_Table.kind.getCursorKey(), refKind);
        } else {
            contentValues.putNull(Activity_Table.kind.getCursorKey());
        }
        if (activity.value != null) {
            contentValues.put(Activity_Table.value.getCursorKey(), activity.value);
        } else {
            contentValues.putNull(Activity_Table.value.getCursorKey());
        }
        if (activity.user != null) {
            if (activity.user.id != null) {
                contentValues.put(Activity_Table.user_id.getCursorKey(), activity.user.id);
            } else {
                contentValues.putNull(Activity_Table.user_id.getCursorKey());
            }
        } else {
            contentValues.putNull("`user_id`");
        }
        if (activity.key != null) {
            if (activity.key.id != null) {
                contentValues.put(Activity_Table.key_id.getCursorKey(), activity.key.id);
            } else {
                contentValues.putNull(Activity_Table.key_id.getCursorKey());
            }
        } else {
            contentValues.putNull("`key_id`");
        }
    }

    public final void bindToStatement(DatabaseStatement statement, Activity activity) {
        // An offset of 0 binds the values to placeholders 1 through 6.
        bindToInsertStatement(statement, activity, 0);
    }

    @Override
    public final void loadFromCursor(Cursor cursor, Activity activity) {
        // For each scalar column, a column missing from the cursor (index -1) or holding SQL NULL
        // sets the field to null.
        int columnIndex = cursor.getColumnIndex("id");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            activity.id = cursor.getString(columnIndex);
        } else {
            activity.id = null;
        }
        int columnIndex2 = cursor.getColumnIndex("createdAt");
        if (columnIndex2 != -1 && !cursor.isNull(columnIndex2)) {
            // Converts the stored Long back into a Date through the same converter that wrote it.
            activity.createdAt = this.global_typeConverterDateConverter.getModelValue(Long.valueOf(cursor.getLong(columnIndex2)));
        } else {
            activity.createdAt = null;
        }
        int columnIndex3 = cursor.getColumnIndex("kind");
        if (columnIndex3 == -1 || cursor.isNull(columnIndex3)) {
            activity.kind = null;
        } else {
            activity.kind = this.typeConverterActivityKindConverter.getModelValue(cursor.getString(columnIndex3));
        }
        columnIndex3 = cursor.getColumnIndex("value");
        if (columnIndex3 != -1 && !cursor.isNull(columnIndex3)) {
            activity.value = cursor.getString(columnIndex3);
        } else {
            activity.value = null;
        }
        // Runs one extra query per row to load the User by its id; the result is null if no User
        // row matches. Unlike reloadRelationships, a missing or NULL user_id column leaves
        // activity.user unchanged here.
        columnIndex3 = cursor.getColumnIndex("user_id");
        if (!(columnIndex3 == -1 || cursor.isNull(columnIndex3))) {
            activity.user = new Select().from(User.class).where().and(User_Table.id.eq(cursor.getString(columnIndex3))).querySingle();
        }
        columnIndex3 = cursor.getColumnIndex("key_id");
        if (columnIndex3 != -1 && !cursor.isNull(columnIndex3)) {
            // Same lookup for the Key; a missing or NULL key_id column leaves activity.key
            // unchanged.
            activity.key = new Select().from(Key.class).where().and(Key_Table.id.eq(cursor.getString(columnIndex3))).querySingle();
        }
    }

    @Override
    public final Object getCachingId(Activity activity) {
        // The cache key is the id field, the same value the primary clause matches on.
        return getCachingColumnValueFromModel(activity);
    }

    @Override
    public final String[] createCachingColumns() {
        return new String[]{"`id`"};
    }

    @Override
    public final Object getCachingColumnValueFromModel(Activity activity) {
        return activity.id;
    }

    @Override
    public final Object getCachingColumnValueFromCursor(Cursor cursor) {
        // Reads the key from the id column of a cursor, which must agree with
        // getCachingColumnValueFromModel for a cached object to be found again.
        return cursor.getString(cursor.getColumnIndex("id"));
    }

    @Override
    public final void reloadRelationships(Activity activity, Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("user_id");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            activity.user = null;
        } else {
            activity.user = new Select().from(User.class).where().and(User_Table.id.eq(cursor.getString(columnIndex))).querySingle();
        }
        columnIndex = cursor.getColumnIndex("key_id");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            activity.key = null;
        } else {
            activity.key = new Select().from(Key.class).where().and(Key_Table.id.eq(cursor.getString(columnIndex))).querySingle();
        }
    }

    @Override
    public final com.raizlabs.android.dbflow.annotation.ConflictAction getUpdateOnConflictAction() {
        // With REPLACE, an update that conflicts on id replaces the existing row.
        return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
    }

    @Override
    public final com.raizlabs.android.dbflow.annotation.ConflictAction getInsertOnConflictAction() {
        return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Same SQL as getInsertStatementQuery, so compiled and plain inserts both replace any row
        // with the same id.
        return "INSERT OR REPLACE INTO `Activity`(`id`,`createdAt`,`kind`,`value`,`user_id`,`key_id`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT OR REPLACE INTO `Activity`(`id`,`createdAt`,`kind`,`value`,`user_id`,`key_id`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final Activity newInstance() {
        return new Activity();
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.queriable.ListModelLoader createListModelLoader() {
        // Loads lists through the cache, keyed by the single id column from createCachingColumns.
        return new SingleKeyCacheableListModelLoader<>(getModelClass());
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String str) {
        return Activity_Table.getProperty(str);
    }

    @Override
    public final void save(Activity activity) {
        // The model is cached after the write, so the cache holds the object that was just stored
        // under its id.
        super.save(activity);
        getModelCache().addModel(getCachingId(activity), activity);
    }

    @Override
    public final void insert(Activity activity) {
        super.insert(activity);
        getModelCache().addModel(getCachingId(activity), activity);
    }

    @Override
    public final void update(Activity activity) {
        super.update(activity);
        getModelCache().addModel(getCachingId(activity), activity);
    }

    @Override
    public final void delete(Activity activity) {
        // The cache entry is removed before the row is deleted, so a later load cannot return the
        // deleted object from the cache.
        getModelCache().removeModel(getCachingId(activity));
        super.delete(activity);
    }

    @Override
    public final void save(Activity activity, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        super.save(activity, wrapper);
        getModelCache().addModel(getCachingId(activity), activity);
    }

    @Override
    public final void insert(Activity activity, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        super.insert(activity, wrapper);
        getModelCache().addModel(getCachingId(activity), activity);
    }

    @Override
    public final void update(Activity activity, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        super.update(activity, wrapper);
        getModelCache().addModel(getCachingId(activity), activity);
    }

    @Override
    public final void delete(Activity activity, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Same order as the delete above: the cache entry goes first, then the row.
        getModelCache().removeModel(getCachingId(activity));
        super.delete(activity, wrapper);
    }
}
