package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavilor.android.model.converters.KeyRoleConverter;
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
 * Maps Key objects to and from the `Key` table, including their User and Lock references and their
 * activities. Models are cached by their id.
 */
public final class Key_Adapter extends i<Key> {

	private final c dateConverter;
	private final KeyRoleConverter keyRoleConverter = new KeyRoleConverter();

	public Key_Adapter(com.raizlabs.android.dbflow.config.c db, b_2 br) {
		super(br);
		// startDate and expirationDate are stored as INTEGER columns, so every Date goes through
		// this converter in both directions.
		dateConverter = (c) db.getTypeConverterForClass(Date.class);
	}

	@Override
	public final Class<Key> getModelClass() {
		return Key.class;
	}

	@Override
	public final com.raizlabs.android.dbflow.e.a.a.b_2[] getAllColumnProperties() {
		return Key_Table.getAllColumnProperties();
	}

	@Override
	public final com.raizlabs.android.dbflow.e.c.i createSingleModelLoader() {
		return new com.raizlabs.android.dbflow.e.c.h<>(getModelClass());
	}

	@Override
	public final com.raizlabs.android.dbflow.e.c.c createListModelLoader() {
		return new g<>(getModelClass());
	}

	@Override
	public final a_2<Key, i<Key>> createListModelSaver() {
		return new a_2<>(getModelSaver());
	}

	@Override
	public final Object getCachingColumnValueFromModel(Key model) {
		return model.id;
	}

	@Override
	public final Object getCachingColumnValueFromCursor(Cursor cursor) {
		// Reads the bare column name "id", while createCachingColumns returns the backtick-quoted
		// form; both refer to the same primary key.
		return cursor.getString(cursor.getColumnIndex("id"));
	}

	@Override
	public final Object getCachingId(Key model) {
		return getCachingColumnValueFromModel(model);
	}

	@Override
	public final String[] createCachingColumns() {
		return new String[]{"`id`"};
	}

	@Override
	public final void reloadRelationships(Key model, Cursor cursor) {
		final int userIdIndex = cursor.getColumnIndex("user_id");
		if (userIdIndex != -1 && !cursor.isNull(userIdIndex)) {
			// Each row with a user_id runs its own lookup of User by id, so reloading many rows
			// costs one query per relation per row.
			model.user = new p().a(User.class).f().a(User_Table.id.b(cursor.getString(userIdIndex))).c();
		} else {
			model.user = null;
		}
		final int lockIdIndex = cursor.getColumnIndex("lock_id");
		if (lockIdIndex != -1 && !cursor.isNull(lockIdIndex)) {
			model.lock = new p().a(Lock.class).f().a(Lock_Table.id.b(cursor.getString(lockIdIndex))).c();
		} else {
			model.lock = null;
		}

	}

	/**
	 * Every column gets an entry, null included. With REPLACE on conflict, a null field in the
	 * model therefore overwrites the stored value instead of keeping it.
	 */
	public final void bindToInsertValues(ContentValues values, Key model) {
		if (model.id != null) {
			values.put(Key_Table.id.d(), model.id);
		} else {
			values.putNull(Key_Table.id.d());
		}

		Long refStartDate = model.startDate != null ? dateConverter.getDBValue(model.startDate) : null;
		if (refStartDate != null) {
			values.put(Key_Table.startDate.d(), refStartDate);
		} else {
			values.putNull(Key_Table.startDate.d());
		}

		Long refExpirationDate = model.expirationDate != null ? dateConverter.getDBValue(model.expirationDate) : null;
		if (refExpirationDate != null) {
			values.put(Key_Table.expirationDate.d(), refExpirationDate);
		} else {
			values.putNull(Key_Table.expirationDate.d());
		}

		Integer refRole = model.role != null ? keyRoleConverter.getDBValue(model.role) : null;
		if (refRole != null) {
			values.put(Key_Table.role.d(), refRole);
		} else {
			values.putNull(Key_Table.role.d());
		}

		// Booleans are stored in INTEGER columns through the Boolean type converter; a null
		// Boolean stays NULL.
		Integer refValid = model.valid != null ? (Integer) FlowManager.f(Boolean.class).getDBValue(model.valid) : null;
		if (refValid != null) {
			values.put(Key_Table.valid.d(), refValid);
		} else {
			values.putNull(Key_Table.valid.d());
		}

		Integer refVisible = model.visible != null ? (Integer) FlowManager.f(Boolean.class).getDBValue(model.visible) : null;
		if (refVisible != null) {
			values.put(Key_Table.visible.d(), refVisible);
		} else {
			values.putNull(Key_Table.visible.d());
		}

		if (model.accessKey != null) {
			values.put(Key_Table.accessKey.d(), model.accessKey);
		} else {
			values.putNull(Key_Table.accessKey.d());
		}

		// Only the related User's id is stored. A missing User and a User without an id both end
		// up as NULL.
		if (model.user != null) {
			if (model.user.id != null) {
				values.put(Key_Table.user_id.d(), model.user.id);
			} else {
				values.putNull(Key_Table.user_id.d());
			}
		} else {
			values.putNull("`user_id`");
		}
		if (model.lock != null) {
			if (model.lock.id != null) {
				values.put(Key_Table.lock_id.d(), model.lock.id);
			} else {
				values.putNull(Key_Table.lock_id.d());
			}
		} else {
			values.putNull("`lock_id`");
		}

		if (model.pinCode != null) {
			values.put(Key_Table.pin_code.d(), model.pinCode);
		} else {
			values.putNull(Key_Table.pin_code.d());
		}

		Integer refPendingSync = model.pendingSync != null ? (Integer) FlowManager.f(Boolean.class).getDBValue(model.pendingSync) : null;
		if (refPendingSync != null) {
			values.put(Key_Table.pending_sync.d(), refPendingSync);
		} else {
			values.putNull(Key_Table.pending_sync.d());
		}

		if (model.pendingRequest != null) {
			values.put(Key_Table.pending_request.d(), model.pendingRequest);
		} else {
			values.putNull(Key_Table.pending_request.d());
		}
	}

	@Override
	public final void bindToContentValues(ContentValues values, Key model) {
		bindToInsertValues(values, model);
	}

	@Override
	public final void bindToInsertStatement(f statement, Key model, int start) {


		if (model.id != null) {
			statement.a(1 + start, model.id);
		} else {
			statement.a(1 + start);
		}


		Long refStartDate = model.startDate != null ? dateConverter.getDBValue(model.startDate) : null;
		if (refStartDate != null) {
			statement.a(2 + start, refStartDate.longValue());
		} else {
			statement.a(2 + start);
		}

		Long refExpirationDate = model.expirationDate != null ? dateConverter.getDBValue(model.expirationDate) : null;
		if (refExpirationDate != null) {
			statement.a(3 + start, refExpirationDate.longValue());
		} else {
			statement.a(3 + start);
		}

		Integer refRole = model.role != null ? keyRoleConverter.getDBValue(model.role) : null;
		if (refRole != null) {
			statement.a(4 + start, refRole.intValue());
		} else {
			statement.a(4 + start);
		}

		Integer refValid = model.valid != null ? (Integer) FlowManager.f(Boolean.class).getDBValue(model.valid) : null;
		if (refValid != null) {
			statement.a(5 + start, refValid.intValue());
		} else {
			statement.a(5 + start);
		}

		Integer refVisible = model.visible != null ? (Integer) FlowManager.f(Boolean.class).getDBValue(model.visible) : null;
		if (refVisible != null) {
			statement.a(6 + start, refVisible.intValue());
		} else {
			statement.a(6 + start);
		}


		if (model.accessKey != null) {
			statement.a(7 + start, model.accessKey);
		} else {
			statement.a(7 + start);
		}


		if (model.user != null) {
			if (model.user.id != null) {
				statement.a(8 + start, model.user.id);
			} else {
				statement.a(8 + start);
			}
		} else {
			statement.a(8 + start);
		}
		if (model.lock != null) {
			if (model.lock.id != null) {
				statement.a(9 + start, model.lock.id);
			} else {
				statement.a(9 + start);
			}
		} else {
			statement.a(9 + start);
		}

		if (model.pinCode != null) {
			statement.a(10 + start, model.pinCode);
		} else {
			statement.a(10 + start);
		}

		Integer refPendingSync = model.pendingSync != null ? (Integer) FlowManager.f(Boolean.class).getDBValue(model.pendingSync) : null;
		if (refPendingSync != null) {
			statement.a(11 + start, refPendingSync.intValue());
		} else {
			statement.a(11 + start);
		}

		if (model.pendingRequest != null) {
			statement.a(12 + start, model.pendingRequest);
		} else {
			statement.a(12 + start);
		}
	}

	@Override
	public final void bindToStatement(f statement, Key model) {
		// Start is 0 because the compiled statement lists the same twelve columns in the same
		// order as the insert statement.
		bindToInsertStatement(statement, model, 0);
	}

	@Override
	public final String getCreationQuery() {
		// id is the TEXT primary key. The foreign keys declare no cascade, so changing or deleting
		// a User or Lock is not carried into Key rows.
		return "CREATE TABLE IF NOT EXISTS `Key`(`id` TEXT,`startDate` INTEGER,`expirationDate` INTEGER,`role` INTEGER,`valid` INTEGER,`visible` INTEGER,`accessKey` TEXT,`user_id` TEXT,`lock_id` TEXT,`pin_code` TEXT,`pending_sync` INTEGER,`pending_request` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`user_id`) REFERENCES " + FlowManager.a(User.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`lock_id`) REFERENCES " + FlowManager.a(Lock.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
	}

	@Override
	public final void loadFromCursor(Cursor cursor, Key model) {

		int index_id = cursor.getColumnIndex("id");
		if (index_id != -1 && !cursor.isNull(index_id)) {
			model.id = cursor.getString(index_id);
		} else {
			model.id = null;
		}

		int index_startDate = cursor.getColumnIndex("startDate");
		if (index_startDate != -1 && !cursor.isNull(index_startDate)) {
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
			model.role = keyRoleConverter.getModelValue(Integer.valueOf(cursor.getInt(index_role)));
		} else {
			model.role = null;
		}

		int index_valid = cursor.getColumnIndex("valid");
		if (index_valid != -1 && !cursor.isNull(index_valid)) {
			model.valid = (Boolean) FlowManager.f(Boolean.class).getModelValue(cursor.getInt(index_valid));
		} else {
			model.valid = null;
		}

		int index_visible = cursor.getColumnIndex("visible");
		if (index_visible != -1 && !cursor.isNull(index_visible)) {
			model.visible = (Boolean) FlowManager.f(Boolean.class).getModelValue(cursor.getInt(index_visible));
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
			model.user = new p().a(User.class).f().a(User_Table.id.b(cursor.getString(index_user_id))).c();
		} else {
			model.user = null;
		}

		int index_lock_id = cursor.getColumnIndex("lock_id");
		if (index_lock_id != -1 && !cursor.isNull(index_lock_id)) {
			model.lock = new p().a(Lock.class).f().a(Lock_Table.id.b(cursor.getString(index_lock_id))).c();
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
			model.pendingSync = (Boolean) FlowManager.f(Boolean.class).getModelValue(cursor.getInt(index_pending_sync));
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
	public final boolean exists(Key model, com.raizlabs.android.dbflow.f.b.g databaseWrapper) {
		// The key exists when the count of rows matching its primary-key clause is above zero.
		return new p(k.a(new com.raizlabs.android.dbflow.e.a.a.b_2[0])).a(Key.class).a(new n[]{getPrimaryConditionClause(model)}).a(databaseWrapper) > 0;
	}

	@Override
	public final e getPrimaryConditionClause(Key model) {
		e clause = e.i();
		clause.a(Key_Table.id.b(model.id));
		return clause;
	}

	@Override
	public final void delete(Key model) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.f.b_2 object : model.getActivities()) {
				object.delete();
			}
		}
		model.activities = null;
		getModelCache().a(getCachingId(model));
		super.delete(model);
	}

	@Override
	public final void delete(Key model, com.raizlabs.android.dbflow.f.b.g wrapper) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.f.b_2 object : model.getActivities()) {
				object.delete(wrapper);
			}
		}
		model.activities = null;
		getModelCache().a(getCachingId(model));
		super.delete(model, wrapper);
	}

	@Override
	public final void save(Key model) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.f.b_2 object : model.getActivities()) {
				object.save();
			}
		}

		super.save(model);
		getModelCache().a(getCachingId(model), model);
	}

	@Override
	public final void insert(Key model) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.f.b_2 object : model.getActivities()) {
				object.insert();
			}
		}

		super.insert(model);
		getModelCache().a(getCachingId(model), model);
	}

	@Override
	public final void update(Key model) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.f.b_2 object : model.getActivities()) {
				object.update();
			}
		}

		super.update(model);
		getModelCache().a(getCachingId(model), model);
	}

	@Override
	public final void save(Key model, com.raizlabs.android.dbflow.f.b.g wrapper) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.f.b_2 object : model.getActivities()) {
				object.save(wrapper);
			}
		}

		super.save(model, wrapper);
		getModelCache().a(getCachingId(model), model);
	}

	@Override
	public final void insert(Key model, com.raizlabs.android.dbflow.f.b.g wrapper) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.f.b_2 object : model.getActivities()) {
				object.insert(wrapper);
			}
		}

		super.insert(model, wrapper);
		getModelCache().a(getCachingId(model), model);
	}

	@Override
	public final void update(Key model, com.raizlabs.android.dbflow.f.b.g wrapper) {
		if (model.getActivities() != null) {
			for (com.raizlabs.android.dbflow.f.b_2 object : model.getActivities()) {
				object.update(wrapper);
			}
		}

		super.update(model, wrapper);
		getModelCache().a(getCachingId(model), model);
	}

	@Override
	public final Key newInstance() {
		return new Key();
	}

	@Override
	public final com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName) {
		return Key_Table.getProperty(columnName);
	}

	@Override
	public final com.raizlabs.android.dbflow.a.b_2 getUpdateOnConflictAction() {
		// A conflicting id replaces the whole existing row, in both updates and inserts.
		return com.raizlabs.android.dbflow.a.b_2.REPLACE;
	}

	@Override
	public final com.raizlabs.android.dbflow.a.b_2 getInsertOnConflictAction() {
		return com.raizlabs.android.dbflow.a.b_2.REPLACE;
	}

	@Override
	public final boolean cachingEnabled() {
		return true;
	}

	@Override
	public final int getCacheSize() {
		// The model cache is sized to 100 entries.
		return 100;
	}

	@Override
	public final String getCompiledStatementQuery() {
		// Kept identical to getInsertStatementQuery; both are bound by bindToInsertStatement.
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
