package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavilor.android.model.converters.UriConverter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.b_2;
import com.raizlabs.android.dbflow.config.c;
import com.raizlabs.android.dbflow.e.a.e;
import com.raizlabs.android.dbflow.e.a.k;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.p;
import com.raizlabs.android.dbflow.e.c.g;
import com.raizlabs.android.dbflow.e.d.a_2;
import com.raizlabs.android.dbflow.f.b.f;
import com.raizlabs.android.dbflow.f.i;

/**
 * Adapter between User objects and the `User` table. The column order id, email, fullName,
 * firstName, lastName, activated, phone, avatarUrl is shared by the insert query, the statement
 * indexes and User_Table.getAllColumnProperties, so a column added or moved must change all of
 * them together.
 */
public final class User_Adapter extends i<User> {
    /**
     * One converter instance serves both directions for avatarUrl: a Uri is written as TEXT and
     * read back through the same converter.
     */
    private final UriConverter uriConverter = new UriConverter();

    public User_Adapter(c databaseHolder, b_2 holder) {
        
        super(holder);
        
    }

    @Override
    public final Class<User> getModelClass() {
        return User.class;
    }

    @Override
    public final com.raizlabs.android.dbflow.e.a.a.b_2[] getAllColumnProperties() {
        return User_Table.getAllColumnProperties();
    }

    @Override
    public final com.raizlabs.android.dbflow.e.c.i createSingleModelLoader() {
        return new com.raizlabs.android.dbflow.e.c.h<User>(getModelClass());
    }

    @Override
    public final com.raizlabs.android.dbflow.e.c.c createListModelLoader() {
        return new g<User>(getModelClass());
    }

    @Override
    public final a_2<User, i<User>> createListModelSaver() {
        return new a_2<User, i<User>>(getModelSaver());
    }

    /**
     * Both caching sources must give the same String id for one row. Otherwise a cache entry
     * stored from a model is not found for the same row read from a cursor.
     */
    @Override
    public final Object getCachingColumnValueFromModel(User model) {
        return model.id;
        
    }

    @Override
    public final Object getCachingColumnValueFromCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("id"));
        
    }

    /**
     * The caching id is the primary key id, so two User objects with the same id share one cache
     * slot.
     */
    @Override
    public final Object getCachingId(User model) {
        return getCachingColumnValueFromModel(model);
    }

    /**
     * Backtick-quoted to match the table and column names in the queries below.
     */
    @Override
    public final String[] createCachingColumns() {
        return new String[]{
            "`id`"
        };
    }

    /**
     * All eight columns are always put, with a null field written as an explicit null. The values
     * therefore always describe the whole row, including id.
     */
    public final void bindToInsertValues(ContentValues values, User model) {
        if (model.id != null) {
            values.put(User_Table.id.d(), model.id);
             } else {
            values.putNull(User_Table.id.d());
        }
        if (model.email != null) {
            values.put(User_Table.email.d(), model.email);
             } else {
            values.putNull(User_Table.email.d());
        }
        if (model.fullName != null) {
            values.put(User_Table.fullName.d(), model.fullName);
             } else {
            values.putNull(User_Table.fullName.d());
        }
        if (model.firstName != null) {
            values.put(User_Table.firstName.d(), model.firstName);
             } else {
            values.putNull(User_Table.firstName.d());
        }
        if (model.lastName != null) {
            values.put(User_Table.lastName.d(), model.lastName);
             } else {
            values.putNull(User_Table.lastName.d());
        }
        // The Integer cast requires the converter registered for Boolean to return an Integer. Any
        // other type fails here with a ClassCastException.
        Integer activatedValue;
        if (model.activated != null) {
            activatedValue = (Integer) FlowManager.f(Boolean.class).getDBValue(model.activated);
        } else {
            activatedValue = null;
        }
        if (activatedValue != null) {
            values.put(User_Table.activated.d(), activatedValue);
             } else {
            values.putNull(User_Table.activated.d());
        }
        if (model.phone != null) {
            values.put(User_Table.phone.d(), model.phone);
             } else {
            values.putNull(User_Table.phone.d());
        }
        // A null Uri is not passed to the converter and becomes a null column value.
        String avatarUrlValue;
        if (model.avatarUrl != null) {
            avatarUrlValue = uriConverter.getDBValue(model.avatarUrl);
        } else {
            avatarUrlValue = null;
        }
        if (avatarUrlValue != null) {
            values.put(User_Table.avatarUrl.d(), avatarUrlValue);
             } else {
            values.putNull(User_Table.avatarUrl.d());
        }
    }

    /**
     * Updates through ContentValues reuse the insert values, so id is also written on update.
     */
    @Override
    public final void bindToContentValues(ContentValues values, User model) {
        this.bindToInsertValues(values, model);
    }

    /**
     * Indexes run from 1 + start to 8 + start in the column order of getCompiledStatementQuery.
     * For example, with start 0, phone is index 7.
     */
    @Override
    public final void bindToInsertStatement(f statement, User model, int start) {
        if (model.id != null) {
            statement.a(1 + start, model.id);
             } else {
            statement.a(1 + start);
        }
        if (model.email != null) {
            statement.a(2 + start, model.email);
             } else {
            statement.a(2 + start);
        }
        if (model.fullName != null) {
            statement.a(3 + start, model.fullName);
             } else {
            statement.a(3 + start);
        }
        if (model.firstName != null) {
            statement.a(4 + start, model.firstName);
             } else {
            statement.a(4 + start);
        }
        if (model.lastName != null) {
            statement.a(5 + start, model.lastName);
             } else {
            statement.a(5 + start);
        }
        Integer activatedValue;
        if (model.activated != null) {
            activatedValue = (Integer) FlowManager.f(Boolean.class).getDBValue(model.activated);
        } else {
            activatedValue = null;
        }
        // activatedValue is checked for null first, so intValue() cannot unbox a null here.
        if (activatedValue != null) {
            statement.a(6 + start, activatedValue.intValue());
             } else {
            statement.a(6 + start);
        }
        if (model.phone != null) {
            statement.a(7 + start, model.phone);
             } else {
            statement.a(7 + start);
        }
        String avatarUrlValue;
        if (model.avatarUrl != null) {
            avatarUrlValue = uriConverter.getDBValue(model.avatarUrl);
        } else {
            avatarUrlValue = null;
        }
        if (avatarUrlValue != null) {
            statement.a(8 + start, avatarUrlValue);
             } else {
            statement.a(8 + start);
        }
    }

    /**
     * Start 0 gives indexes 1 to 8, matching the eight placeholders of the insert query.
     */
    public final void bindToStatement(f statement, User model) {
        this.bindToInsertStatement(statement, model, 0);
    }

    /**
     * A column that is absent (index -1) or SQL NULL sets the field to null. A cursor with only
     * some columns therefore clears the fields it lacks, rather than keeping their old values.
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
            // activated is stored as INTEGER and turned back into a Boolean by the same converter
            // used when writing.
            model.activated = (Boolean) FlowManager.f(Boolean.class).getModelValue(cursor.getInt(i_User_Column_activated_Index));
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
            model.avatarUrl = uriConverter.getModelValue(cursor.getString(i_User_Column_avatarUrl_Index));
        } else {
            model.avatarUrl = null;
        }
    }

    /**
     * Only the id condition is used. Any result above 0L counts as existing.
     */
    @Override
    public final boolean exists(User model, com.raizlabs.android.dbflow.f.b.g wrapper) {
        return new p(k.a(new com.raizlabs.android.dbflow.e.a.a.b_2[0])).a(User.class)
                .a(new n[]{getPrimaryConditionClause(model)}).a(wrapper) > 0L;
    }

    /**
     * id is the only primary key column, so every row lookup, update and delete is keyed by id
     * alone.
     */
    @Override
    public final e getPrimaryConditionClause(User model) {
        e clause = e.i();
        clause.a(User_Table.id.b(model.id));
        return clause;
    }

    @Override
    public final void reloadRelationships(User model, Cursor cursor) {
    }

    /**
     * Keys and activities are handled before the user row itself. Each list is set to null
     * afterwards even when its getter returned null.
     */
    @Override
    public final void delete(User model) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getKeys()) {
                id.delete();
            }
        }
        model.keys = null;
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getActivities()) {
                id.delete();
            }
        }
        model.activities = null;
        
        // The cache gets the caching id before super.delete runs. With the wrapper-free and
        // wrapper versions kept alike, both delete paths treat the cache the same.
        getModelCache().a(getCachingId(model));
        super.delete(model);
    }

    @Override
    public final void delete(User model, com.raizlabs.android.dbflow.f.b.g wrapper) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getKeys()) {
                id.delete(wrapper);
            }
        }
        model.keys = null;
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getActivities()) {
                id.delete(wrapper);
            }
        }
        model.activities = null;
        
        getModelCache().a(getCachingId(model));
        super.delete(model, wrapper);
    }

    /**
     * Children are written before the user row. The user's own write and the cache call come last,
     * in the same order in every save, insert and update variant.
     */
    @Override
    public final void save(User model) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getKeys()) {
                id.save();
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getActivities()) {
                id.save();
            }
        }
        
        super.save(model);
        // The cache gets the id and the model only after super.save has returned.
        getModelCache().a(getCachingId(model), model);
    }

    @Override
    public final void insert(User model) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getKeys()) {
                id.insert();
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getActivities()) {
                id.insert();
            }
        }
        
        super.insert(model);
        getModelCache().a(getCachingId(model), model);
    }

    @Override
    public final void update(User model) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getKeys()) {
                id.update();
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getActivities()) {
                id.update();
            }
        }
        
        super.update(model);
        getModelCache().a(getCachingId(model), model);
    }

    @Override
    public final void save(User model, com.raizlabs.android.dbflow.f.b.g wrapper) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getKeys()) {
                id.save(wrapper);
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getActivities()) {
                id.save(wrapper);
            }
        }
        
        super.save(model, wrapper);
        getModelCache().a(getCachingId(model), model);
    }

    @Override
    public final void insert(User model, com.raizlabs.android.dbflow.f.b.g wrapper) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getKeys()) {
                id.insert(wrapper);
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getActivities()) {
                id.insert(wrapper);
            }
        }
        
        super.insert(model, wrapper);
        getModelCache().a(getCachingId(model), model);
    }

    @Override
    public final void update(User model, com.raizlabs.android.dbflow.f.b.g wrapper) {
        if (model.getKeys() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getKeys()) {
                id.update(wrapper);
            }
        }
        if (model.getActivities() != null) {
            for (com.raizlabs.android.dbflow.f.b_2 id : model.getActivities()) {
                id.update(wrapper);
            }
        }
        
        super.update(model, wrapper);
        getModelCache().a(getCachingId(model), model);
    }

    /**
     * Returning true makes the getModelCache calls in delete, save, insert and update part of
     * every write.
     */
    @Override
    public final boolean cachingEnabled() {
        return true;
    }

    @Override
    public final com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName) {
        return User_Table.getProperty(columnName);
    }

    @Override
    public final User newInstance() {
        return new User();
    }

    /**
     * REPLACE on a conflicting id replaces the whole existing row with all eight new column
     * values.
     */
    @Override
    public final com.raizlabs.android.dbflow.a.b_2 getUpdateOnConflictAction() {
        return com.raizlabs.android.dbflow.a.b_2.REPLACE;
    }

    @Override
    public final com.raizlabs.android.dbflow.a.b_2 getInsertOnConflictAction() {
        return com.raizlabs.android.dbflow.a.b_2.REPLACE;
    }

    /**
     * Placeholder order must match the indexes in bindToInsertStatement. This text is the same as
     * getInsertStatementQuery.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT OR REPLACE INTO `User`(`id`,`email`,`fullName`,`firstName`,`lastName`,`activated`,`phone`,`avatarUrl`) VALUES (?,?,?,?,?,?,?,?)";
        
    }

    @Override
    public final String getCreationQuery() {
        // id is a TEXT primary key. activated is stored as INTEGER, and avatarUrl as TEXT through
        // the Uri converter.
        return "CREATE TABLE IF NOT EXISTS `User`(`id` TEXT,`email` TEXT,`fullName` TEXT,`firstName` TEXT,`lastName` TEXT,`activated` INTEGER,`phone` TEXT,`avatarUrl` TEXT, PRIMARY KEY(`id`));";
        
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT OR REPLACE INTO `User`(`id`,`email`,`fullName`,`firstName`,`lastName`,`activated`,`phone`,`avatarUrl`) VALUES (?,?,?,?,?,?,?,?)";
        
    }

    @Override
    public final String getTableName() {
        return "`User`";
        
    }

}
