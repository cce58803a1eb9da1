/*
 * Maps User objects to and from rows of the SQLite User table for DBFlow. It binds the eight
 * columns into ContentValues or into the positional ? slots of the insert statement, reads them
 * back from a Cursor, and supplies the table's SQL text. Both write paths and loadFromCursor keep
 * one column order and one set of conversions: activated goes through the Boolean type converter
 * looked up from FlowManager, and avatarUrl goes through a UriConverter held by the adapter. Rows
 * are cached by id, so each save, insert, update and delete cascades to the user's keys and
 * activities and then adds the User to the model cache or removes it.
 */
package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavilor.android.model.converters.UriConverter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader;
import com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class User_Adapter extends ModelAdapter<User> {
    /**
     * One converter instance is shared by both binding methods and loadFromCursor; it turns
     * avatarUrl between its Uri form and the String kept in the TEXT column.
     */
    private final UriConverter uriConverter = new UriConverter();

    public User_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        
        super(databaseDefinition);
        
    }

    @Override
    public final Class<User> getModelClass() {
        return User.class;
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.language.property.IProperty[] getAllColumnProperties() {
        return User_Table.getAllColumnProperties();
    }

    /**
     * The single-model loader is tied to the id-keyed cache, so the id read from a row can be
     * looked up in the cache before a new User is built from it.
     */
    @Override
    public final com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader createSingleModelLoader() {
        return new com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader<User>(getModelClass());
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.queriable.ListModelLoader createListModelLoader() {
        // The list loader uses the same id-keyed cache for every row of a multi-row result.
        return new SingleKeyCacheableListModelLoader<User>(getModelClass());
    }

    @Override
    public final CacheableListModelSaver<User, ModelAdapter<User>> createListModelSaver() {
        // Wraps this adapter's single-model saver, so lists are written through the overrides
        // below and their cache updates.
        return new CacheableListModelSaver<User, ModelAdapter<User>>(getModelSaver());
    }

    @Override
    public final Object getCachingColumnValueFromModel(User model) {
        // The cache key is the raw id String; a User whose id is null yields a null key for the
        // cache calls in the write methods.
        return model.id;
        
    }

    @Override
    public final Object getCachingColumnValueFromCursor(Cursor cursor) {
        // Reads the key straight from the cursor's id column, so the cache can be checked before
        // any User is built. It must yield the same value that getCachingColumnValueFromModel
        // gives for the same row, or cache lookups miss.
        return cursor.getString(cursor.getColumnIndex("id"));
        
    }

    @Override
    public final Object getCachingId(User model) {
        return getCachingColumnValueFromModel(model);
    }

    @Override
    public final String[] createCachingColumns() {
        // Names the one column the cache key comes from, backtick-quoted like the table's other
        // column names.
        return new String[]{
            "`id`"
        };
    }

    /**
     * Every column is written, either with its value or with an explicit null. A null field
     * therefore stores SQL NULL instead of being left out of the values.
     */
    public final void bindToInsertValues(ContentValues values, User model) {
        if (model.id != null) {
            values.put(User_Table.id.getCursorKey(), model.id);
             } else {
            values.putNull(User_Table.id.getCursorKey());
        }
        if (model.email != null) {
            values.put(User_Table.email.getCursorKey(), model.email);
             } else {
            values.putNull(User_Table.email.getCursorKey());
        }
        if (model.fullName != null) {
            values.put(User_Table.fullName.getCursorKey(), model.fullName);
             } else {
            values.putNull(User_Table.fullName.getCursorKey());
        }
        if (model.firstName != null) {
            values.put(User_Table.firstName.getCursorKey(), model.firstName);
             } else {
            values.putNull(User_Table.firstName.getCursorKey());
        }
        if (model.lastName != null) {
            values.put(User_Table.lastName.getCursorKey(), model.lastName);
             } else {
            values.putNull(User_Table.lastName.getCursorKey());
        }
        Integer activatedValue;
        if (model.activated != null) {
            // The converter's database value is cast to Integer, so the registered Boolean
            // converter must produce an Integer or this cast throws ClassCastException.
            activatedValue = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.activated);
        } else {
            activatedValue = null;
        }
        if (activatedValue != null) {
            values.put(User_Table.activated.getCursorKey(), activatedValue);
             } else {
            values.putNull(User_Table.activated.getCursorKey());
        }
        if (model.phone != null) {
            values.put(User_Table.phone.getCursorKey(), model.phone);
             } else {
            values.putNull(User_Table.phone.getCursorKey());
        }
        String avatarUrlValue;
        if (model.avatarUrl != null) {
            // A null Uri skips the converter and stays null, so the column below receives SQL
            // NULL.
            avatarUrlValue = uriConverter.getDBValue(model.avatarUrl);
        } else {
            avatarUrlValue = null;
        }
        if (avatarUrlValue != null) {
            values.put(User_Table.avatarUrl.getCursorKey(), avatarUrlValue);
             } else {
            values.putNull(User_Table.avatarUrl.getCursorKey());
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values, User model) {
        // Update values are the same as insert values, including the id column.
        this.bindToInsertValues(values, model);
    }

    /**
     * Fills the eight ? placeholders of the insert query in column order, and start shifts every
     * index. With start 0, id goes to slot 1 and avatarUrl to slot 8; with start 3, they go to
     * slots 4 and 11.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, User model, int start) {
        if (model.id != null) {
            statement.bindString(1 + start, model.id);
             } else {
            statement.bindNull(1 + start);
        }
        if (model.email != null) {
            statement.bindString(2 + start, model.email);
             } else {
            statement.bindNull(2 + start);
        }
        if (model.fullName != null) {
            statement.bindString(3 + start, model.fullName);
             } else {
            statement.bindNull(3 + start);
        }
        if (model.firstName != null) {
            statement.bindString(4 + start, model.firstName);
             } else {
            statement.bindNull(4 + start);
        }
        if (model.lastName != null) {
            statement.bindString(5 + start, model.lastName);
             } else {
            statement.bindNull(5 + start);
        }
        Integer activatedValue;
        if (model.activated != null) {
            // The flag is converted exactly as in bindToInsertValues, so both write paths store
            // the same integer for the same Boolean.
            activatedValue = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.activated);
        } else {
            activatedValue = null;
        }
        if (activatedValue != null) {
            // The converted flag fills an INTEGER column, so it is bound with bindLong rather than
            // bindString.
            statement.bindLong(6 + start, activatedValue.intValue());
             } else {
            statement.bindNull(6 + start);
        }
        if (model.phone != null) {
            statement.bindString(7 + start, model.phone);
             } else {
            statement.bindNull(7 + start);
        }
        String avatarUrlValue;
        if (model.avatarUrl != null) {
            avatarUrlValue = uriConverter.getDBValue(model.avatarUrl);
        } else {
            avatarUrlValue = null;
        }
        if (avatarUrlValue != null) {
            statement.bindString(8 + start, avatarUrlValue);
             } else {
            statement.bindNull(8 + start);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, User model) {
        // Offset 0 lines the indices up with a statement whose placeholders begin with these eight
        // columns.
        this.bindToInsertStatement(statement, model, 0);
    }

    /**
     * Each column is located by name, so the cursor may hold the columns in any order. A missing
     * column (index -1) or a SQL NULL sets the field to null, which overwrites whatever the passed
     * model held before.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, User model) {
        int i_User_Column_id_Index = cursor.getColumnIndex("id");
        if (i_User_Column_id_Index != -1 && !cursor.isNull(i_User_Column_id_Index)) {
            model.id = cursor.getString(i_User_Column_id_Index);
        } else {
            model.id = null;
        }
        int i_User_Column_email_Index = cursor.getColumnIndex("email");
        if (i_User_Column_email_Index != -1 && !cursor.isNull(i_User_Column_email_Index)) {
            model.email = cursor.getString(i_User_Column_email_Index);
        } else {
            model.email = null;
        }
        int i_User_Column_fullName_Index = cursor.getColumnIndex("fullName");
        if (i_User_Column_fullName_Index != -1 && !cursor.isNull(i_User_Column_fullName_Index)) {
            model.fullName = cursor.getString(i_User_Column_fullName_Index);
        } else {
            model.fullName = null;
        }
        int i_User_Column_firstName_Index = cursor.getColumnIndex("firstName");
        if (i_User_Column_firstName_Index != -1 && !cursor.isNull(i_User_Column_firstName_Index)) {
            model.firstName = cursor.getString(i_User_Column_firstName_Index);
        } else {
            model.firstName = null;
        }
        int i_User_Column_lastName_Index = cursor.getColumnIndex("lastName");
        if (i_User_Column_lastName_Index != -1 && !cursor.isNull(i_User_Column_lastName_Index)) {
            model.lastName = cursor.getString(i_User_Column_lastName_Index);
        } else {
            model.lastName = null;
        }
        int i_User_Column_activated_Index = cursor.getColumnIndex("activated");
        if (i_User_Column_activated_Index != -1 && !cursor.isNull(i_User_Column_activated_Index)) {
            // The stored integer is read with getInt and passed back through the Boolean converter
            // used when binding.
            model.activated = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(i_User_Column_activated_Index));
        } else {
            model.activated = null;
        }
        int i_User_Column_phone_Index = cursor.getColumnIndex("phone");
        if (i_User_Column_phone_Index != -1 && !cursor.isNull(i_User_Column_phone_Index)) {
            model.phone = cursor.getString(i_User_Column_phone_Index);
        } else {
            model.phone = null;
        }
        int i_User_Column_avatarUrl_Index = cursor.getColumnIndex("avatarUrl");
        if (i_User_Column_avatarUrl_Index != -1 && !cursor.isNull(i_User_Column_avatarUrl_Index)) {
            // The stored String is turned back into a Uri by the shared converter.
            model.avatarUrl = uriConverter.getModelValue(cursor.getString(i_User_Column_avatarUrl_Index));
        } else {
            model.avatarUrl = null;
        }
    }

    @Override
    public final boolean exists(User model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Counts the rows whose id equals the model's id; any count above zero means the User
        // exists.
        return new Select(Method.count()).from(User.class)
                .where(getPrimaryConditionClause(model)).count(wrapper) > 0L;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(User model) {
        ConditionGroup clause = ConditionGroup.clause();
        // id alone is the primary key, so a single equality condition identifies the row.
        clause.and(User_Table.id.eq(model.id));
        return clause;
    }

    /**
     * Nothing is read here for related data; the keys and activities lists on the model are left
     * as they are.
     */
    @Override
    public final void reloadRelationships(User model, Cursor cursor) {
    }

    /**
     * Deletes each key and activity first and then clears both lists, so the model no longer
     * refers to deleted objects. It then evicts the User from the cache by id and only after that
     * deletes its own row.
     */
    @Override
    public final void delete(User model) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel key : model.getKeys()) {
                key.delete();
            }
        }
        model.keys = null;
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel activity : model.getActivities()) {
                activity.delete();
            }
        }
        model.activities = null;
        
        getModelCache().removeModel(getCachingId(model));
        super.delete(model);
    }

    /**
     * Same cascade as delete(User), but every child delete and the row delete go through the given
     * wrapper, so they all use that one database.
     */
    @Override
    public final void delete(User model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel key : model.getKeys()) {
                key.delete(wrapper);
            }
        }
        model.keys = null;
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel activity : model.getActivities()) {
                activity.delete(wrapper);
            }
        }
        model.activities = null;
        
        getModelCache().removeModel(getCachingId(model));
        super.delete(model, wrapper);
    }

    /**
     * Saves each child before the User row. The cache is updated only after super.save returns, so
     * if that save throws, the cache is left unchanged, though the children are already saved.
     */
    @Override
    public final void save(User model) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel key : model.getKeys()) {
                key.save();
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel activity : model.getActivities()) {
                activity.save();
            }
        }
        
        super.save(model);
        getModelCache().addModel(getCachingId(model), model);
    }

    /**
     * Inserts keys and activities before the User row. Because the insert conflict action is
     * REPLACE, an existing row with the same id is replaced, and the cache entry for that id then
     * points to this instance.
     */
    @Override
    public final void insert(User model) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel key : model.getKeys()) {
                key.insert();
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel activity : model.getActivities()) {
                activity.insert();
            }
        }
        
        super.insert(model);
        getModelCache().addModel(getCachingId(model), model);
    }

    /**
     * Updates each child and then the User row, then stores this instance under its id, replacing
     * any User already cached with that id.
     */
    @Override
    public final void update(User model) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel key : model.getKeys()) {
                key.update();
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel activity : model.getActivities()) {
                activity.update();
            }
        }
        
        super.update(model);
        getModelCache().addModel(getCachingId(model), model);
    }

    /**
     * Wrapper form of save: the children and the User are written through the same wrapper, and
     * the cache is updated afterward as in save(User).
     */
    @Override
    public final void save(User model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel key : model.getKeys()) {
                key.save(wrapper);
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel activity : model.getActivities()) {
                activity.save(wrapper);
            }
        }
        
        super.save(model, wrapper);
        getModelCache().addModel(getCachingId(model), model);
    }

    /**
     * Wrapper form of insert, with the same child-first order and the same cache update after the
     * row is written.
     */
    @Override
    public final void insert(User model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel key : model.getKeys()) {
                key.insert(wrapper);
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel activity : model.getActivities()) {
                activity.insert(wrapper);
            }
        }
        
        super.insert(model, wrapper);
        getModelCache().addModel(getCachingId(model), model);
    }

    /**
     * Wrapper form of update, with the same child-first order and the same cache update after the
     * row is written.
     */
    @Override
    public final void update(User model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel key : model.getKeys()) {
                key.update(wrapper);
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.structure.BaseModel activity : model.getActivities()) {
                activity.update(wrapper);
            }
        }
        
        super.update(model, wrapper);
        getModelCache().addModel(getCachingId(model), model);
    }

    /**
     * Turns on the id-keyed model cache that the loaders and the add and remove calls in the write
     * methods rely on.
     */
    @Override
    public final boolean cachingEnabled() {
        return true;
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName) {
        return User_Table.getProperty(columnName);
    }

    @Override
    public final User newInstance() {
        return new User();
    }

    @Override
    public final com.raizlabs.android.dbflow.annotation.ConflictAction getUpdateOnConflictAction() {
        // With REPLACE, an update that collides on id removes the old row and writes the new one
        // instead of failing.
        return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
    }

    @Override
    public final com.raizlabs.android.dbflow.annotation.ConflictAction getInsertOnConflictAction() {
        // The same REPLACE rule applies to inserts, so inserting a User whose id already exists
        // overwrites that row.
        return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Same text as getInsertStatementQuery; bindToInsertStatement fills its eight placeholders
        // in this column order.
        return "INSERT OR REPLACE INTO `User`(`id`,`email`,`fullName`,`firstName`,`lastName`,`activated`,`phone`,`avatarUrl`) VALUES (?,?,?,?,?,?,?,?)";
        
    }

    @Override
    public final String getCreationQuery() {
        // id is the only primary key column and is TEXT. activated is stored as INTEGER through
        // the Boolean converter, and avatarUrl is stored as TEXT through the Uri converter.
        return "CREATE TABLE IF NOT EXISTS `User`(`id` TEXT,`email` TEXT,`fullName` TEXT,`firstName` TEXT,`lastName` TEXT,`activated` INTEGER,`phone` TEXT,`avatarUrl` TEXT, PRIMARY KEY(`id`));";
        
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT OR REPLACE INTO `User`(`id`,`email`,`fullName`,`firstName`,`lastName`,`activated`,`phone`,`avatarUrl`) VALUES (?,?,?,?,?,?,?,?)";
        
    }

    @Override
    public final String getTableName() {
        // The name keeps its backticks so it can go directly into SQL text.
        return "`User`";
        
    }

}
