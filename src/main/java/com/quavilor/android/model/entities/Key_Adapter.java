/*
 * Maps Key entities to and from rows of the `Key` SQLite table through DBFlow's ModelAdapter
 * contract. Writes take one of two paths: bindToInsertValues fills ContentValues by column name,
 * and bindToInsertStatement fills the positional ? slots of the INSERT OR REPLACE query. Both
 * convert dates, role and booleans with type converters, and both store user and lock only as
 * their ids. loadFromCursor runs the reverse, issuing a separate select for the referenced User
 * and Lock rows. Save, insert, update and delete first cascade to the model's activities and then
 * keep an id-keyed model cache in step with the table.
 */
package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavilor.android.model.converters.KeyRoleConverter;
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

public final class Key_Adapter extends ModelAdapter<Key> {

	/**
	 * Fetched from the holder in the constructor rather than created here, so dates use whichever
	 * Date converter the holder registers; it turns a Date into the Long stored in the INTEGER
	 * date columns, and back.
	 */
	private final DateConverter dateConverter;
	/**
	 * Turns a KeyRole into the Integer stored in the role column and back; both bind methods and
	 * loadFromCursor share this one instance.
	 */
	private final KeyRoleConverter keyRoleConverter = new KeyRoleConverter();

	public Key_Adapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
		dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
	}

	@Override
	public final Class<Key> getModelClass() {
		return Key.class;
	}

	@Override
	public final com.raizlabs.android.dbflow.sql.language.property.IProperty[] getAllColumnProperties() {
		return Key_Table.getAllColumnProperties();
	}

	@Override
	public final com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader createSingleModelLoader() {
		// Single-row loader keyed on one caching column, which matches the lone id column that
		// createCachingColumns declares.
		return new com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader<>(getModelClass());
	}

	@Override
	public final com.raizlabs.android.dbflow.sql.queriable.ListModelLoader createListModelLoader() {
		// List counterpart of the loader above, keyed on the same single id column.
		return new SingleKeyCacheableListModelLoader<>(getModelClass());
	}

	@Override
	public final CacheableListModelSaver<Key, ModelAdapter<Key>> createListModelSaver() {
		// Wraps this adapter's single-model saver, so saving a list goes through the same
		// per-model save path.
		return new CacheableListModelSaver<>(getModelSaver());
	}

	@Override
	public final Object getCachingColumnValueFromModel(Key model) {
		// The id is the only caching column, so a Key's cache key is its id string; getCachingId
		// delegates here, so a Key with a null id yields a null cache key.
		return model.id;
	}

	@Override
	public final Object getCachingColumnValueFromCursor(Cursor cursor) {
		// Reads the same id column from a row, so a loader can compare the row against the cached
		// model with that id.
		return cursor.getString(cursor.getColumnIndex("id"));
	}

	@Override
	public final Object getCachingId(Key model) {
		return getCachingColumnValueFromModel(model);
	}

	@Override
	public final String[] createCachingColumns() {
		// Backtick-quoted, in the same form the table's SQL uses for its column names.
		return new String[]{"`id`"};
	}

	@Override
	public final void reloadRelationships(Key model, Cursor cursor) {
		// Re-resolves only the two foreign-key references, with the same rules as loadFromCursor:
		// a missing or NULL column clears the reference, otherwise a fresh select by id fills it,
		// and querySingle gives null when no row matches.
		final int userIdIndex = cursor.getColumnIndex("user_id");
		if (userIdIndex != -1 && !cursor.isNull(userIdIndex)) {
			model.user = new Select().from(User.class).where().and(User_Table.id.eq(cursor.getString(userIdIndex))).querySingle();
		} else {
			model.user = null;
		}
		final int lockIdIndex = cursor.getColumnIndex("lock_id");
		if (lockIdIndex != -1 && !cursor.isNull(lockIdIndex)) {
			model.lock = new Select().from(Lock.class).where().and(Lock_Table.id.eq(cursor.getString(lockIdIndex))).querySingle();
		} else {
			model.lock = null;
		}

	}

	/**
	 * Writes all twelve columns and puts an explicit NULL whenever a field, or its converted
	 * value, is null, so no column is omitted from the ContentValues and unset fields overwrite
	 * earlier values.
	 */
	public final void bindToInsertValues(ContentValues values, Key model) {
		if (model.id != null) {
			values.put(Key_Table.id.getCursorKey(), model.id);
		} else {
			values.putNull(Key_Table.id.getCursorKey());
		}

		// For example, a set startDate becomes the Long returned by the Date converter and lands
		// in the INTEGER startDate column; a null startDate skips the converter and is written as
		// NULL.
		Long refStartDate = model.startDate != null ? dateConverter.getDBValue(model.startDate) : null;
		if (refStartDate != null) {
			values.put(Key_Table.startDate.getCursorKey(), refStartDate);
		} else {
			values.putNull(Key_Table.startDate.getCursorKey());
		}

		Long refExpirationDate = model.expirationDate != null ? dateConverter.getDBValue(model.expirationDate) : null;
		if (refExpirationDate != null) {
			values.put(Key_Table.expirationDate.getCursorKey(), refExpirationDate);
		} else {
			values.putNull(Key_Table.expirationDate.getCursorKey());
		}

		Integer refRole = model.role != null ? keyRoleConverter.getDBValue(model.role) : null;
		if (refRole != null) {
			values.put(Key_Table.role.getCursorKey(), refRole);
		} else {
			values.putNull(Key_Table.role.getCursorKey());
		}

		// Booleans go through the globally registered Boolean converter and the result is cast to
		// Integer; valid, visible and pendingSync are therefore stored as integers in INTEGER
		// columns.
		Integer refValid = model.valid != null ? (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.valid) : null;
		if (refValid != null) {
			values.put(Key_Table.valid.getCursorKey(), refValid);
		} else {
			values.putNull(Key_Table.valid.getCursorKey());
		}

		Integer refVisible = model.visible != null ? (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.visible) : null;
		if (refVisible != null) {
			values.put(Key_Table.visible.getCursorKey(), refVisible);
		} else {
			values.putNull(Key_Table.visible.getCursorKey());
		}

		if (model.accessKey != null) {
			values.put(Key_Table.accessKey.getCursorKey(), model.accessKey);
		} else {
			values.putNull(Key_Table.accessKey.getCursorKey());
		}

		// Only the referenced user's id is stored: a missing user and a user whose id is null both
		// give NULL in user_id, and the User row itself is not written here.
		if (model.user != null) {
			if (model.user.id != null) {
				values.put(Key_Table.user_id.getCursorKey(), model.user.id);
			} else {
				values.putNull(Key_Table.user_id.getCursorKey());
			}
		} else {
			values.putNull("`user_id`");
		}
		// Same reduction for the lock: only lock.id reaches the lock_id column.
		if (model.lock != null) {
			if (model.lock.id != null) {
				values.put(Key_Table.lock_id.getCursorKey(), model.lock.id);
			} else {
				values.putNull(Key_Table.lock_id.getCursorKey());
			}
		} else {
			values.putNull("`lock_id`");
		}

		if (model.pinCode != null) {
			values.put(Key_Table.pin_code.getCursorKey(), model.pinCode);
		} else {
			values.putNull(Key_Table.pin_code.getCursorKey());
		}

		Integer refPendingSync = model.pendingSync != null ? (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.pendingSync) : null;
		if (refPendingSync != null) {
			values.put(Key_Table.pending_sync.getCursorKey(), refPendingSync);
		} else {
			values.putNull(Key_Table.pending_sync.getCursorKey());
		}

		if (model.pendingRequest != null) {
			values.put(Key_Table.pending_request.getCursorKey(), model.pendingRequest);
		} else {
			values.putNull(Key_Table.pending_request.getCursorKey());
		}
	}

	@Override
	public final void bindToContentValues(ContentValues values, Key model) {
		// Updates reuse the insert binding, so an update writes every column, including NULLs for
		// fields that are unset.
		bindToInsertValues(values, model);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, Key model, int start) {


		// Slots 1 to 12 follow the column order of getInsertStatementQuery exactly, each offset by
		// start; reordering either side would put values into the wrong columns. With start 0, as
		// bindToStatement passes, id binds to slot 1 and pending_request to slot 12.
		if (model.id != null) {
			statement.bindString(1 + start, model.id);
		} else {
			statement.bindNull(1 + start);
		}


		Long refStartDate = model.startDate != null ? dateConverter.getDBValue(model.startDate) : null;
		if (refStartDate != null) {
			statement.bindLong(2 + start, refStartDate.longValue());
		} else {
			statement.bindNull(2 + start);
		}

		Long refExpirationDate = model.expirationDate != null ? dateConverter.getDBValue(model.expirationDate) : null;
		if (refExpirationDate != null) {
			statement.bindLong(3 + start, refExpirationDate.longValue());
		} else {
			statement.bindNull(3 + start);
		}

		Integer refRole = model.role != null ? keyRoleConverter.getDBValue(model.role) : null;
		if (refRole != null) {
			// Role and the booleans are bound as longs taken from their converted Integer values.
			statement.bindLong(4 + start, refRole.intValue());
		} else {
			statement.bindNull(4 + start);
		}

		Integer refValid = model.valid != null ? (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.valid) : null;
		if (refValid != null) {
			statement.bindLong(5 + start, refValid.intValue());
		} else {
			statement.bindNull(5 + start);
		}

		Integer refVisible = model.visible != null ? (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.visible) : null;
		if (refVisible != null) {
			statement.bindLong(6 + start, refVisible.intValue());
		} else {
			statement.bindNull(6 + start);
		}


		if (model.accessKey != null) {
			statement.bindString(7 + start, model.accessKey);
		} else {
			statement.bindNull(7 + start);
		}


		// Like the ContentValues path, slot 8 gets user.id, or NULL when either the user or its id
		// is null.
		if (model.user != null) {
			if (model.user.id != null) {
				statement.bindString(8 + start, model.user.id);
			} else {
				statement.bindNull(8 + start);
			}
		} else {
			statement.bindNull(8 + start);
		}
		if (model.lock != null) {
			if (model.lock.id != null) {
				statement.bindString(9 + start, model.lock.id);
			} else {
				statement.bindNull(9 + start);
			}
		} else {
			statement.bindNull(9 + start);
		}

		if (model.pinCode != null) {
			statement.bindString(10 + start, model.pinCode);
		} else {
			statement.bindNull(10 + start);
		}

		Integer refPendingSync = model.pendingSync != null ? (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.pendingSync) : null;
		if (refPendingSync != null) {
			statement.bindLong(11 + start, refPendingSync.intValue());
		} else {
			statement.bindNull(11 + start);
		}

		if (model.pendingRequest != null) {
			statement.bindString(12 + start, model.pendingRequest);
		} else {
			statement.bindNull(12 + start);
		}
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, Key model) {
		bindToInsertStatement(statement, model, 0);
	}

	@Override
	public final String getCreationQuery() {
		// id is the primary key, and the two foreign keys resolve their target table names through
		// FlowManager each time this runs. NO ACTION means that changing or deleting a User or
		// Lock row does not cascade to the keys that reference it.
		return "CREATE TABLE IF NOT EXISTS `Key`(`id` TEXT,`startDate` INTEGER,`expirationDate` INTEGER,`role` INTEGER,`valid` INTEGER,`visible` INTEGER,`accessKey` TEXT,`user_id` TEXT,`lock_id` TEXT,`pin_code` TEXT,`pending_sync` INTEGER,`pending_request` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`user_id`) REFERENCES " + FlowManager.getTableName(User.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`lock_id`) REFERENCES " + FlowManager.getTableName(Lock.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
	}

	@Override
	public final void loadFromCursor(Cursor cursor, Key model) {

		// Each column is looked up by name. A column the cursor lacks (index -1) leaves its field
		// null instead of failing, as a SQL NULL does, so partial projections still load.
		int index_id = cursor.getColumnIndex("id");
		if (index_id != -1 && !cursor.isNull(index_id)) {
			model.id = cursor.getString(index_id);
		} else {
			model.id = null;
		}

		int index_startDate = cursor.getColumnIndex("startDate");
		if (index_startDate != -1 && !cursor.isNull(index_startDate)) {
			// The stored Long is boxed and passed to the same Date converter used for writing, so
			// a value read back matches the value that was bound.
			model.startDate = dateConverter.getModelValue(Long.valueOf(cursor.getLong(index_startDate)));
		} else {
			model.startDate = null;
		}

		int index_expirationDate = cursor.getColumnIndex("expirationDate");
		if (index_expirationDate != -1 && !cursor.isNull(index_expirationDate)) {
			model.expirationDate = dateConverter.getModelValue(Long.valueOf(cursor.getLong(index_expirationDate)));
		} else {
			model.expirationDate = null;
		}

		int index_role = cursor.getColumnIndex("role");
		if (index_role != -1 && !cursor.isNull(index_role)) {
			// An INTEGER from the role column goes back through the KeyRoleConverter to a KeyRole.
			model.role = keyRoleConverter.getModelValue(Integer.valueOf(cursor.getInt(index_role)));
		} else {
			model.role = null;
		}

		int index_valid = cursor.getColumnIndex("valid");
		if (index_valid != -1 && !cursor.isNull(index_valid)) {
			model.valid = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_valid));
		} else {
			model.valid = null;
		}

		int index_visible = cursor.getColumnIndex("visible");
		if (index_visible != -1 && !cursor.isNull(index_visible)) {
			model.visible = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_visible));
		} else {
			model.visible = null;
		}

		int index_accessKey = cursor.getColumnIndex("accessKey");
		if (index_accessKey != -1 && !cursor.isNull(index_accessKey)) {
			model.accessKey = cursor.getString(index_accessKey);
		} else {
			model.accessKey = null;
		}

		int index_user_id = cursor.getColumnIndex("user_id");
		if (index_user_id != -1 && !cursor.isNull(index_user_id)) {
			// Each row with a user_id runs its own select for the User by id; if no User has that
			// id, querySingle leaves user null even though the column holds a value.
			model.user = new Select().from(User.class).where().and(User_Table.id.eq(cursor.getString(index_user_id))).querySingle();
		} else {
			model.user = null;
		}

		int index_lock_id = cursor.getColumnIndex("lock_id");
		if (index_lock_id != -1 && !cursor.isNull(index_lock_id)) {
			model.lock = new Select().from(Lock.class).where().and(Lock_Table.id.eq(cursor.getString(index_lock_id))).querySingle();
		} else {
			model.lock = null;
		}

		int index_pin_code = cursor.getColumnIndex("pin_code");
		if (index_pin_code != -1 && !cursor.isNull(index_pin_code)) {
			model.pinCode = cursor.getString(index_pin_code);
		} else {
			model.pinCode = null;
		}

		int index_pending_sync = cursor.getColumnIndex("pending_sync");
		if (index_pending_sync != -1 && !cursor.isNull(index_pending_sync)) {
			model.pendingSync = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_pending_sync));
		} else {
			model.pendingSync = null;
		}

		int index_pending_request = cursor.getColumnIndex("pending_request");
		if (index_pending_request != -1 && !cursor.isNull(index_pending_request)) {
			model.pendingRequest = cursor.getString(index_pending_request);
		} else {
			model.pendingRequest = null;
		}
	}


	@Override
	public final boolean exists(Key model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper) {
		// Counts the rows that match the primary-key clause; any count above zero means a row with
		// this id is already stored.
		return new Select(Method.count()).from(Key.class).where(getPrimaryConditionClause(model)).count(databaseWrapper) > 0;
	}

	@Override
	public final ConditionGroup getPrimaryConditionClause(Key model) {
		ConditionGroup clause = ConditionGroup.clause();
		// The id alone identifies a row, matching PRIMARY KEY(`id`) in getCreationQuery.
		clause.and(Key_Table.id.eq(model.id));
		return clause;
	}

	@Override
	public final void delete(Key model) {
		// Each activity is deleted before the key. The activities field is then nulled and the key
		// is evicted from the cache before its own row is removed.
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.structure.BaseModel object : model.getActivities()) {
				object.delete();
			}
		}
		model.activities = null;
		getModelCache().removeModel(getCachingId(model));
		super.delete(model);
	}

	@Override
	public final void delete(Key model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
		// Same order as delete(Key), but every cascaded delete uses the given wrapper, so all of
		// the work runs on that connection.
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.structure.BaseModel object : model.getActivities()) {
				object.delete(wrapper);
			}
		}
		model.activities = null;
		getModelCache().removeModel(getCachingId(model));
		super.delete(model, wrapper);
	}

	@Override
	public final void save(Key model) {
		// Activities are saved before the key, and the cache is updated only after super.save
		// returns, so a save that throws leaves the cache unchanged.
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.structure.BaseModel object : model.getActivities()) {
				object.save();
			}
		}

		super.save(model);
		getModelCache().addModel(getCachingId(model), model);
	}

	@Override
	public final void insert(Key model) {
		// Same cascade-then-cache order as save, with inserts in place of saves.
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.structure.BaseModel object : model.getActivities()) {
				object.insert();
			}
		}

		super.insert(model);
		getModelCache().addModel(getCachingId(model), model);
	}

	@Override
	public final void update(Key model) {
		// Same cascade-then-cache order as save, with updates in place of saves.
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.structure.BaseModel object : model.getActivities()) {
				object.update();
			}
		}

		super.update(model);
		getModelCache().addModel(getCachingId(model), model);
	}

	@Override
	public final void save(Key model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
		// Wrapper variant of save(Key): the cascaded saves and the key's own save all run through
		// the same wrapper.
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.structure.BaseModel object : model.getActivities()) {
				object.save(wrapper);
			}
		}

		super.save(model, wrapper);
		getModelCache().addModel(getCachingId(model), model);
	}

	@Override
	public final void insert(Key model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.structure.BaseModel object : model.getActivities()) {
				object.insert(wrapper);
			}
		}

		super.insert(model, wrapper);
		getModelCache().addModel(getCachingId(model), model);
	}

	@Override
	public final void update(Key model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.structure.BaseModel object : model.getActivities()) {
				object.update(wrapper);
			}
		}

		super.update(model, wrapper);
		getModelCache().addModel(getCachingId(model), model);
	}

	@Override
	public final Key newInstance() {
		return new Key();
	}

	@Override
	public final com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName) {
		return Key_Table.getProperty(columnName);
	}

	@Override
	public final com.raizlabs.android.dbflow.annotation.ConflictAction getUpdateOnConflictAction() {
		// REPLACE on update and insert conflicts alike means a row whose id already exists is
		// replaced as a whole, consistent with the INSERT OR REPLACE queries below.
		return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
	}

	@Override
	public final com.raizlabs.android.dbflow.annotation.ConflictAction getInsertOnConflictAction() {
		return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
	}

	@Override
	public final boolean cachingEnabled() {
		return true;
	}

	@Override
	public final int getCacheSize() {
		// Caps the model cache at 100 Key instances.
		return 100;
	}

	@Override
	public final String getCompiledStatementQuery() {
		// The twelve ? slots pair in order with the positions bound in bindToInsertStatement.
		return "INSERT OR REPLACE INTO `Key`(`id`,`startDate`,`expirationDate`,`role`,`valid`,`visible`,`accessKey`,`user_id`,`lock_id`,`pin_code`,`pending_sync`,`pending_request`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getInsertStatementQuery() {
		return "INSERT OR REPLACE INTO `Key`(`id`,`startDate`,`expirationDate`,`role`,`valid`,`visible`,`accessKey`,`user_id`,`lock_id`,`pin_code`,`pending_sync`,`pending_request`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getTableName() {
		return "`Key`";
	}
}
