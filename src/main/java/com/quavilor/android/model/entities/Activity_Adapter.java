package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavilor.android.model.converters.ActivityKindConverter;
import com.raizlabs.android.dbflow.b.c;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.b_2;
import com.raizlabs.android.dbflow.e.a.e;
import com.raizlabs.android.dbflow.e.a.k;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.p;
import com.raizlabs.android.dbflow.e.c.g;
import com.raizlabs.android.dbflow.e.d.a_2;
import com.raizlabs.android.dbflow.f.b.f;
import com.raizlabs.android.dbflow.f.i;

import java.util.Date;

/**
 * Maps Activity rows to and from the `Activity` table. Rows are cached by id, so every write and
 * delete below also touches the model cache.
 */
public final class Activity_Adapter extends i<Activity> {
    private final ActivityKindConverter typeConverterActivityKindConverter = new ActivityKindConverter();
    private final c global_typeConverterDateConverter;

    /**
     * The Date converter comes from the holder and is shared. The ActivityKind converter belongs
     * to this adapter.
     */
    public Activity_Adapter(com.raizlabs.android.dbflow.config.c holder, b_2 databaseDefinition) {
        super(databaseDefinition);
        this.global_typeConverterDateConverter = (c) holder.getTypeConverterForClass(Date.class);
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
    public final com.raizlabs.android.dbflow.e.a.a.b_2[] getAllColumnProperties() {
        return Activity_Table.getAllColumnProperties();
    }

    @Override
    public final String getCreationQuery() {
        // Both foreign keys use NO ACTION, so deleting a User or Key row leaves Activity rows that
        // still point at its id.
        return "CREATE TABLE IF NOT EXISTS `Activity`(`id` TEXT,`createdAt` INTEGER,`kind` TEXT,`value` TEXT,`user_id` TEXT,`key_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`user_id`) REFERENCES " + FlowManager.a(User.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`key_id`) REFERENCES " + FlowManager.a(Key.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    @Override
    public final boolean cachingEnabled() {
        return true;
    }

    @Override
    public final a_2<Activity, i<Activity>> createListModelSaver() {
        return new a_2<>(getModelSaver());
    }

    @Override
    public final com.raizlabs.android.dbflow.e.c.i createSingleModelLoader() {
        return new com.raizlabs.android.dbflow.e.c.h<>(getModelClass());
    }

    @Override
    public final boolean exists(Activity activity, com.raizlabs.android.dbflow.f.b.g wrapper) {
        // Counts rows whose id matches this activity. Any count above zero means it exists.
        return new p(k.a(new com.raizlabs.android.dbflow.e.a.a.b_2[0])).a(Activity.class).a(new n[]{getPrimaryConditionClause(activity)}).a(wrapper) > 0L;
    }

    @Override
    public final e getPrimaryConditionClause(Activity activity) {
        // Identity is the id column alone. The other columns play no part in matching.
        e clause = e.i();
        clause.a(Activity_Table.id.b(activity.id));
        return clause;
    }

    /**
     * Placeholders are 1-based and offset by i, so the six values must follow the column order of
     * the INSERT query. With i = 0 they fill slots 1 to 6.
     */
    @Override
    public final void bindToInsertStatement(f statement, Activity activity, int i) {
        if (activity.id != null) {
            statement.a(i + 1, activity.id);
        } else {
            statement.a(i + 1);
        }
        // A null Date, or a null converted value, binds SQL NULL rather than a number.
        Long daos = activity.createdAt != null ? this.global_typeConverterDateConverter.getDBValue(activity.createdAt) : null;
        if (daos != null) {
            statement.a(i + 2, daos.longValue());
        } else {
            statement.a(i + 2);
        }
        // The kind is stored as the converter's TEXT value. A null kind binds NULL.
        String dBValue = activity.kind != null ? this.typeConverterActivityKindConverter.getDBValue(activity.kind) : null;
        if (dBValue != null) {
            statement.a(i + 3, dBValue);
        } else {
            statement.a(i + 3);
        }
        if (activity.value != null) {
            statement.a(i + 4, activity.value);
        } else {
            statement.a(i + 4);
        }
        // Only the related row's id is stored. A missing User, or a User without an id, both bind
        // NULL.
        if (activity.user != null) {
            if (activity.user.id != null) {
                statement.a(i + 5, activity.user.id);
            } else {
                statement.a(i + 5);
            }
        } else {
            statement.a(i + 5);
        }
        if (activity.key != null) {
            if (activity.key.id != null) {
                statement.a(i + 6, activity.key.id);
                // The early returns keep slot i+6 from being bound a second time by the fallback
                // below.
                return;
            } else {
                statement.a(i + 6);
                return;
            }
        }
        statement.a(i + 6);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Activity activity) {
        bindToInsertValues(contentValues, activity);
    }

    /**
     * Writes the same six columns as bindToInsertStatement, with the same null rules, into
     * ContentValues.
     */
    public final void bindToInsertValues(ContentValues contentValues, Activity activity) {
        if (activity.id != null) {
            contentValues.put(Activity_Table.id.d(), activity.id);
        } else {
            contentValues.putNull(Activity_Table.id.d());
        }
        Long daos = activity.createdAt != null ? this.global_typeConverterDateConverter.getDBValue(activity.createdAt) : null;
        if (daos != null) {
            contentValues.put(Activity_Table.createdAt.d(), daos);
        } else {
            contentValues.putNull(Activity_Table.createdAt.d());
        }
        String dBValue = activity.kind != null ? this.typeConverterActivityKindConverter.getDBValue(activity.kind) : null;
        if (dBValue != null) {
            contentValues.put(Activity_Table.kind.d(), dBValue);
        } else {
            contentValues.putNull(Activity_Table.kind.d());
        }
        if (activity.value != null) {
            contentValues.put(Activity_Table.value.d(), activity.value);
        } else {
            contentValues.putNull(Activity_Table.value.d());
        }
        if (activity.user != null) {
            if (activity.user.id != null) {
                contentValues.put(Activity_Table.user_id.d(), activity.user.id);
            } else {
                contentValues.putNull(Activity_Table.user_id.d());
            }
        } else {
            contentValues.putNull("`user_id`");
        }
        if (activity.key != null) {
            if (activity.key.id != null) {
                contentValues.put(Activity_Table.key_id.d(), activity.key.id);
            } else {
                contentValues.putNull(Activity_Table.key_id.d());
            }
        } else {
            contentValues.putNull("`key_id`");
        }
    }

    public final void bindToStatement(f statement, Activity activity) {
        bindToInsertStatement(statement, activity, 0);
    }

    @Override
    public final void loadFromCursor(Cursor cursor, Activity activity) {
        // Columns are looked up by name. A missing column (-1) or SQL NULL leaves the field null.
        int columnIndex = cursor.getColumnIndex("id");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            activity.id = cursor.getString(columnIndex);
        } else {
            activity.id = null;
        }
        int columnIndex2 = cursor.getColumnIndex("createdAt");
        if (columnIndex2 != -1 && !cursor.isNull(columnIndex2)) {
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
        // Each non-null id runs a separate query for the related User or Key. When the column is
        // missing or NULL, the field keeps whatever value it already had.
        columnIndex3 = cursor.getColumnIndex("user_id");
        if (!(columnIndex3 == -1 || cursor.isNull(columnIndex3))) {
            activity.user = (User) new p().a(User.class).f().a(User_Table.id.b(cursor.getString(columnIndex3))).c();
        }
        columnIndex3 = cursor.getColumnIndex("key_id");
        if (columnIndex3 != -1 && !cursor.isNull(columnIndex3)) {
            activity.key = (Key) new p().a(Key.class).f().a(Key_Table.id.b(cursor.getString(columnIndex3))).c();
        }
    }

    @Override
    public final Object getCachingId(Activity activity) {
        return getCachingColumnValueFromModel(activity);
    }

    @Override
    public final String[] createCachingColumns() {
        // The cache key is the id column. It must agree with getCachingColumnValueFromModel and
        // getCachingColumnValueFromCursor.
        return new String[]{"`id`"};
    }

    @Override
    public final Object getCachingColumnValueFromModel(Activity activity) {
        return activity.id;
    }

    @Override
    public final Object getCachingColumnValueFromCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("id"));
    }

    @Override
    public final void reloadRelationships(Activity activity, Cursor cursor) {
        // Here, unlike loadFromCursor, a missing or NULL id clears the relationship to null.
        int columnIndex = cursor.getColumnIndex("user_id");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            activity.user = null;
        } else {
            activity.user = (User) new p().a(User.class).f().a(User_Table.id.b(cursor.getString(columnIndex))).c();
        }
        columnIndex = cursor.getColumnIndex("key_id");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            activity.key = null;
        } else {
            activity.key = (Key) new p().a(Key.class).f().a(Key_Table.id.b(cursor.getString(columnIndex))).c();
        }
    }

    @Override
    public final com.raizlabs.android.dbflow.a.b_2 getUpdateOnConflictAction() {
        // REPLACE on both update and insert means a row with the same id is removed and rewritten
        // in full, so null fields overwrite stored values.
        return com.raizlabs.android.dbflow.a.b_2.REPLACE;
    }

    @Override
    public final com.raizlabs.android.dbflow.a.b_2 getInsertOnConflictAction() {
        return com.raizlabs.android.dbflow.a.b_2.REPLACE;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The column order here defines the slot numbers used by bindToInsertStatement.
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
    public final com.raizlabs.android.dbflow.e.c.c createListModelLoader() {
        return new g<>(getModelClass());
    }

    @Override
    public final com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String str) {
        return Activity_Table.getProperty(str);
    }

    @Override
    public final void save(Activity activity) {
        // The cache call runs only after the write returns. A write that throws never reaches it.
        super.save(activity);
        getModelCache().a(getCachingId(activity), activity);
    }

    @Override
    public final void insert(Activity activity) {
        super.insert(activity);
        getModelCache().a(getCachingId(activity), activity);
    }

    @Override
    public final void update(Activity activity) {
        super.update(activity);
        getModelCache().a(getCachingId(activity), activity);
    }

    @Override
    public final void delete(Activity activity) {
        // The cache call runs before the row delete. If the delete throws, this activity is
        // already out of the cache.
        getModelCache().a(getCachingId(activity));
        super.delete(activity);
    }

    @Override
    public final void save(Activity activity, com.raizlabs.android.dbflow.f.b.g wrapper) {
        super.save(activity, wrapper);
        getModelCache().a(getCachingId(activity), activity);
    }

    @Override
    public final void insert(Activity activity, com.raizlabs.android.dbflow.f.b.g wrapper) {
        super.insert(activity, wrapper);
        getModelCache().a(getCachingId(activity), activity);
    }

    @Override
    public final void update(Activity activity, com.raizlabs.android.dbflow.f.b.g wrapper) {
        super.update(activity, wrapper);
        getModelCache().a(getCachingId(activity), activity);
    }

    @Override
    public final void delete(Activity activity, com.raizlabs.android.dbflow.f.b.g wrapper) {
        getModelCache().a(getCachingId(activity));
        super.delete(activity, wrapper);
    }
}
