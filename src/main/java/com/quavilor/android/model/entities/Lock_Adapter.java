package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavilor.android.model.converters.LockButtonTypeConverter;
import com.quavilor.android.model.converters.LockHandednessConverter;
import com.quavilor.android.model.converters.LockModelConverter;
import com.quavilor.android.model.converters.LockStateConverter;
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
 * Maps Lock to the `Lock` table, keyed by the TEXT column `id`. Caching is on and keyed by the
 * same id, so every write path below also refreshes or evicts the cached instance.
 */
public final class Lock_Adapter extends i<Lock> {

	// region type converters
	private final LockHandednessConverter typeConverterLockHandednessConverter;
	private final LockStateConverter typeConverterLockStateConverter;
	// endregion

	// region getModelClass
	public final Class<Lock> getModelClass(){
		return Lock.class;
	}
	// endregion

	// region getAllColumnProperties
	public final com.raizlabs.android.dbflow.e.a.a.b_2[] getAllColumnProperties(){
		return Lock_Table.getAllColumnProperties();
	}
	// endregion

	// region createSingleModelLoader
	public final com.raizlabs.android.dbflow.e.c.i createSingleModelLoader(){
		return new com.raizlabs.android.dbflow.e.c.h<>(getModelClass());
	}
	// endregion

	// region createListModelLoader
	public final com.raizlabs.android.dbflow.e.c.c createListModelLoader(){
		return new g<>(getModelClass());
	}
	// endregion

	// region createListModelSaver
	public final a_2<Lock, i<Lock>> createListModelSaver(){
		return new a_2<>(getModelSaver());
	}
	// endregion

	// region getCachingColumnValueFromModel
	public final Object getCachingColumnValueFromModel(Lock model){
		return model.id;
	}
	// endregion

	// region getCachingColumnValueFromCursor
	public final Object getCachingColumnValueFromCursor(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex("id"));
	}
	// endregion

	// region getCachingId
	public final Object getCachingId(Lock model){
		return getCachingColumnValueFromModel(model);
	}
	// endregion

	// region createCachingColumns
	public final String[] createCachingColumns(){
		return new String[]{"`id`"};
	}
	// endregion

	// region LockButtonTypeConverter
	private final LockButtonTypeConverter typeConverterLockButtonTypeConverter;
	// endregion

	// region reloadRelationships
	public final void reloadRelationships(Lock model, Cursor cursor){
		int _Index0;
		int _Index1;
		// Column: pending_activity_id
		_Index0 = cursor.getColumnIndex("pending_activity_id");
		// A relation column that is missing from the cursor or holds NULL clears the field here.
		// loadFromCursor instead leaves the field as it was in that case.
		if(_Index0 == -1 || cursor.isNull(_Index0)) model.pendingActivity = null;
		else{
			// Only the stored id is read from this row; the Activity is then fetched by its `id`
			// column.
			model.pendingActivity = (Activity)new p()
				.a(Activity.class)
				.f()
				.a(Activity_Table.id.b(cursor.getString(_Index0)))
				.c();
		}
		// Column: last_bridge_id
		_Index1 = cursor.getColumnIndex("last_bridge_id");
		if(_Index1 == -1 || cursor.isNull(_Index1)) model.lastBridge = null;
		else{
			// The lookup matches Bridge on `uuid`, not `id`, as the foreign key in the schema
			// does.
			model.lastBridge = (Bridge)new p()
				.a(Bridge.class)
				.f()
				.a(Bridge_Table.uuid.b(cursor.getString(_Index1)))
				.c();
		}
	}
	// endregion

	// region bindToInsertStatement
	public final void bindToInsertStatement(f statement, Lock model, int startIndex){
		String _String0;
		Long _Long0;
		Long _Long1;
		Integer _Integer0;
		Integer _Integer1;
		Integer _Integer2;
		String _String1;
		// Slots are startIndex + 1 through startIndex + 20 and must follow the column order of
		// getCompiledStatementQuery. With startIndex 0, `id` binds to 1 and `pin_code_enabled` to
		// 20. Reordering either side silently shifts every value after it.
		if(model.id != null) statement.a(startIndex + 1, model.id);
		else statement.a(startIndex + 1);
		// Convert updatedAt
		if(model.updatedAt != null) _Long0 = dateConverter.getDBValue(model.updatedAt);
		else _Long0 = null;
		// A null Date binds NULL and is never passed to the converter.
		if(_Long0 != null) statement.a(startIndex + 2, _Long0.longValue());
		else statement.a(startIndex + 2);
		if(model.name != null) statement.a(startIndex + 3, model.name);
		else statement.a(startIndex + 3);
		// Convert state
		if(model.state != null) _String0 = typeConverterLockStateConverter.getDBValue(model.state);
		else _String0 = null;
		if(_String0 != null) statement.a(startIndex + 4, _String0);
		else statement.a(startIndex + 4);
		if(model.serialNumber != null) statement.a(startIndex + 5, model.serialNumber);
		else statement.a(startIndex + 5);
		if(model.hardwareId != null) statement.a(startIndex + 6, model.hardwareId);
		else statement.a(startIndex + 6);
		if(model.impId != null) statement.a(startIndex + 7, model.impId);
		else statement.a(startIndex + 7);
		// Convert buttonType
		if(model.buttonType != null) _Integer0 = typeConverterLockButtonTypeConverter.getDBValue(model.buttonType);
		else _Integer0 = null;
		if(_Integer0 != null) statement.a(startIndex + 8, _Integer0.intValue());
		else statement.a(startIndex + 8);
		if(model.streetAddress != null) statement.a(startIndex + 9, model.streetAddress);
		else statement.a(startIndex + 9);
		// Longitude and latitude go in as float even though the column is REAL, and loadFromCursor
		// reads them back with getFloat.
		if(model.longitude != null) statement.a(startIndex + 10, model.longitude.floatValue());
		else statement.a(startIndex + 10);
		if(model.latitude != null) statement.a(startIndex + 11, model.latitude.floatValue());
		else statement.a(startIndex + 11);
		if(model.timeZone != null) statement.a(startIndex + 12, model.timeZone);
		else statement.a(startIndex + 12);
		// Convert handedness
		if(model.handedness != null) _Integer1 = typeConverterLockHandednessConverter.getDBValue(model.handedness);
		else _Integer1 = null;
		if(_Integer1 != null) statement.a(startIndex + 13, _Integer1.intValue());
		else statement.a(startIndex + 13);
		// Convert connected
		if(model.connected != null) _Integer2 = (Integer)FlowManager.f(Boolean.class).getDBValue(model.connected);
		else _Integer2 = null;
		// _Integer2 serves both connected and updateMe. This is fine only because each value is
		// bound before the variable is reassigned.
		if(_Integer2 != null) statement.a(startIndex + 14, _Integer2.intValue());
		else statement.a(startIndex + 14);
		// Convert updateMe
		if(model.updateMe != null) _Integer2 = (Integer)FlowManager.f(Boolean.class).getDBValue(model.updateMe);
		else _Integer2 = null;
		if(_Integer2 != null) statement.a(startIndex + 15, _Integer2.intValue());
		else statement.a(startIndex + 15);
		// Convert model
		if(model.model != null) _String1 = typeConverterLockModelConverter.getDBValue(model.model);
		else _String1 = null;
		if(_String1 != null) statement.a(startIndex + 16, _String1);
		else statement.a(startIndex + 16);
		// Convert nextWake
		if(model.nextWake != null) _Long1 = dateConverter.getDBValue(model.nextWake);
		else _Long1 = null;
		if(_Long1 != null) statement.a(startIndex + 17, _Long1.longValue());
		else statement.a(startIndex + 17);
		// Field Relationship
		if(model.pendingActivity != null){
			// Only the related object's key is stored. A null relation and a relation with a null
			// id both bind NULL.
			if(model.pendingActivity.id != null) statement.a(startIndex + 18, model.pendingActivity.id);
			else statement.a(startIndex + 18);
		}else{
			statement.a(startIndex + 18);
		}
		// Field Relationship
		if(model.lastBridge != null){
			// The bridge column takes the Bridge's uuid, matching the foreign key on
			// Bridge(`uuid`).
			if(model.lastBridge.uuid != null) statement.a(startIndex + 19, model.lastBridge.uuid);
			else statement.a(startIndex + 19);
		}else{
			statement.a(startIndex + 19);
		}
		// pin_code_enabled goes through the getter and is stored as TEXT.
		if(model.getPinCodeEnabled() != null) statement.a(startIndex + 20, model.getPinCodeEnabled());
		else statement.a(startIndex + 20);
	}
	// endregion

	// region getInsertStatementQuery
	public final String getInsertStatementQuery(){
		return getCompiledStatementQuery();
	}
	// endregion

	// region getCompiledStatementQuery
	public final String getCompiledStatementQuery(){
		// OR REPLACE means inserting an id that already exists overwrites the whole row. There are
		// 20 placeholders for 20 columns, the same count bindToInsertStatement fills.
		return "INSERT OR REPLACE INTO `Lock`(`id`,`updatedAt`,`name`,`state`,`serialNumber`,`hardwareId`,`impId`,`buttonType`,`streetAddress`,`longitude`,`latitude`,`timeZone`,`handedness`,`connected`,`updateMe`,`model`,`nextWake`,`pending_activity_id`,`last_bridge_id`,`pin_code_enabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}
	// endregion

	// region getCreationQuery
	public final String getCreationQuery(){
		// `id` is the primary key. Both foreign keys use NO ACTION, so deleting or changing an
		// Activity or Bridge does not cascade into this table.
		return "CREATE TABLE IF NOT EXISTS `Lock`(`id` TEXT,`updatedAt` INTEGER,`name` TEXT,`state` TEXT,`serialNumber` TEXT,`hardwareId` TEXT,`impId` TEXT,`buttonType` INTEGER,`streetAddress` TEXT,`longitude` REAL,`latitude` REAL,`timeZone` TEXT,`handedness` INTEGER,`connected` INTEGER,`updateMe` INTEGER,`model` TEXT,`nextWake` INTEGER,`pending_activity_id` TEXT,`last_bridge_id` TEXT,`pin_code_enabled` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`pending_activity_id`) REFERENCES " + FlowManager.a(Activity.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`last_bridge_id`) REFERENCES " + FlowManager.a(Bridge.class) + "(`uuid`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
	}
	// endregion

	// region getTableName
	public final String getTableName(){
		return "`Lock`";
	}
	// endregion

	// region bindToInsertValues
	public final void bindToInsertValues(ContentValues values, Lock model){
		String _String0;
		Long _Long0;
		Long _Long1;
		Integer _Integer0;
		Integer _Integer1;
		Integer _Integer2;
		String _String1;
		// Check Id
		if(model.id != null) values.put(Lock_Table.id.d(), model.id);
		else values.putNull(Lock_Table.id.d());
		// Convert updatedAt
		if(model.updatedAt != null) _Long0 = dateConverter.getDBValue(model.updatedAt);
		else _Long0 = null;
		// ContentValues keys come from the Lock_Table properties. The null branches use putNull so
		// the column is written as NULL and not left out.
		if(_Long0 != null) values.put(Lock_Table.updatedAt.d(), _Long0);
		else values.putNull(Lock_Table.updatedAt.d());
		if(model.name != null) values.put(Lock_Table.name.d(), model.name);
		else values.putNull(Lock_Table.name.d());
		// Convert state
		if(model.state != null) _String0 = typeConverterLockStateConverter.getDBValue(model.state);
		else _String0 = null;
		if(_String0 != null) values.put(Lock_Table.state.d(), _String0);
		else values.putNull(Lock_Table.state.d());
		if(model.serialNumber != null) values.put(Lock_Table.serialNumber.d(), model.serialNumber);
		else values.putNull(Lock_Table.serialNumber.d());
		if(model.hardwareId != null) values.put(Lock_Table.hardwareId.d(), model.hardwareId);
		else values.putNull(Lock_Table.hardwareId.d());
		if(model.impId != null) values.put(Lock_Table.impId.d(), model.impId);
		else values.putNull(Lock_Table.impId.d());
		// Convert buttonType
		if(model.buttonType != null) _Integer0 = typeConverterLockButtonTypeConverter.getDBValue(model.buttonType);
		else _Integer0 = null;
		if(_Integer0 != null) values.put(Lock_Table.buttonType.d(), _Integer0);
		else values.putNull(Lock_Table.buttonType.d());
		if(model.streetAddress != null) values.put(Lock_Table.streetAddress.d(), model.streetAddress);
		else values.putNull(Lock_Table.streetAddress.d());
		if(model.longitude != null) values.put(Lock_Table.longitude.d(), model.longitude);
		else values.putNull(Lock_Table.longitude.d());
		if(model.latitude != null) values.put(Lock_Table.latitude.d(), model.latitude);
		else values.putNull(Lock_Table.latitude.d());
		if(model.timeZone != null) values.put(Lock_Table.timeZone.d(), model.timeZone);
		else values.putNull(Lock_Table.timeZone.d());
		// Convert handedness
		if(model.handedness != null) _Integer1 = typeConverterLockHandednessConverter.getDBValue(model.handedness);
		else _Integer1 = null;
		if(_Integer1 != null) values.put(Lock_Table.handedness.d(), _Integer1);
		else values.putNull(Lock_Table.handedness.d());
		// Convert connected
		if(model.connected != null) _Integer2 = (Integer)FlowManager.f(Boolean.class).getDBValue(model.connected);
		else _Integer2 = null;
		if(_Integer2 != null) values.put(Lock_Table.connected.d(), _Integer2);
		else values.putNull(Lock_Table.connected.d());
		// Convert updateMe
		if(model.updateMe != null) _Integer2 = (Integer)FlowManager.f(Boolean.class).getDBValue(model.updateMe);
		else _Integer2 = null;
		if(_Integer2 != null) values.put(Lock_Table.updateMe.d(), _Integer2);
		else values.putNull(Lock_Table.updateMe.d());
		// Convert model
		if(model.model != null) _String1 = typeConverterLockModelConverter.getDBValue(model.model);
		else _String1 = null;
		if(_String1 != null) values.put(Lock_Table.model.d(), _String1);
		else values.putNull(Lock_Table.model.d());
		// Convert nextWake
		if(model.nextWake != null) _Long1 = dateConverter.getDBValue(model.nextWake);
		else _Long1 = null;
		if(_Long1 != null) values.put(Lock_Table.nextWake.d(), _Long1);
		else values.putNull(Lock_Table.nextWake.d());
		// Field pendingActivity
		if(model.pendingActivity != null){
			if(model.pendingActivity.id != null) values.put(Lock_Table.pending_activity_id.d(), model.pendingActivity.id);
			else values.putNull(Lock_Table.pending_activity_id.d());
		}else{
			// When the relation itself is null, this literal key is used. It must stay identical
			// to the backticked column name in the schema, or the column is not cleared.
			values.putNull("`pending_activity_id`");
		}
		// Field lastBridge
		if(model.lastBridge != null){
			if(model.lastBridge.uuid != null) values.put(Lock_Table.last_bridge_id.d(), model.lastBridge.uuid);
			else values.putNull(Lock_Table.last_bridge_id.d());
		}else{
			values.putNull("`last_bridge_id`");
		}
		if(model.getPinCodeEnabled() != null) values.put(Lock_Table.pin_code_enabled.d(), model.getPinCodeEnabled());
		else values.putNull(Lock_Table.pin_code_enabled.d());
	}
	// endregion

	// region bindToContentValues
	public final void bindToContentValues(ContentValues values, Lock model){
		// Content values for an update are the same as for an insert, including `id`.
		bindToInsertValues(values, model);
	}
	// endregion

	// region bindToStatement
	public final void bindToStatement(f statement, Lock model){
		// Starting at 0 makes the statement parameters 1 through 20.
		bindToInsertStatement(statement, model, 0);
	}
	// endregion

	// region LockModelConverter
	private final LockModelConverter typeConverterLockModelConverter;
	// endregion

	// region loadFromCursor
	public final void loadFromCursor(Cursor cursor, Lock model){
		int _Index0;
		int _Index1;
		int _Index2;
		int _Index3;
		int _Index4;
		int _Index5;
		int _Index6;
		int _Index7;
		int _Index8;
		int _Index9;
		int _Index10;
		int _Index11;
		int _Index12;
		int _Index13;
		int _Index14;
		int _Index15;
		int _Index16;
		int _Index17;
		// Column: id
		_Index0 = cursor.getColumnIndex("id");
		// A column missing from the projection is treated like NULL. A partial projection
		// therefore clears every field it lacks, except the two relations.
		if(_Index0 == -1 || cursor.isNull(_Index0)) model.id = null;
		else model.id = cursor.getString(_Index0);
		// Column: updatedAt
		_Index1 = cursor.getColumnIndex("updatedAt");
		if(_Index1 == -1 || cursor.isNull(_Index1)) model.updatedAt = null;
		else model.updatedAt = dateConverter.getModelValue(Long.valueOf(cursor.getLong(_Index1)));
		// Column: name
		_Index2 = cursor.getColumnIndex("name");
		if(_Index2 == -1 || cursor.isNull(_Index2)) model.name = null;
		else model.name = cursor.getString(_Index2);
		// Column: state
		_Index3 = cursor.getColumnIndex("state");
		if(_Index3 == -1 || cursor.isNull(_Index3)) model.state = null;
		else model.state = typeConverterLockStateConverter.getModelValue(cursor.getString(_Index3));
		// Column: serialNumber
		_Index4 = cursor.getColumnIndex("serialNumber");
		if(_Index4 == -1 || cursor.isNull(_Index4)) model.serialNumber = null;
		else model.serialNumber = cursor.getString(_Index4);
		// Column: hardwareId
		_Index5 = cursor.getColumnIndex("hardwareId");
		if(_Index5 == -1 || cursor.isNull(_Index5)) model.hardwareId = null;
		else model.hardwareId = cursor.getString(_Index5);
		// Column: impId
		_Index6 = cursor.getColumnIndex("impId");
		if(_Index6 == -1 || cursor.isNull(_Index6)) model.impId = null;
		else model.impId = cursor.getString(_Index6);
		// Column: buttonType
		_Index7 = cursor.getColumnIndex("buttonType");
		if(_Index7 == -1 || cursor.isNull(_Index7)) model.buttonType = null;
		else model.buttonType = typeConverterLockButtonTypeConverter.getModelValue(Integer.valueOf(cursor.getInt(_Index7)));
		// Column: streetAddress
		_Index8 = cursor.getColumnIndex("streetAddress");
		if(_Index8 == -1 || cursor.isNull(_Index8)) model.streetAddress = null;
		else model.streetAddress = cursor.getString(_Index8);
		// Column: longitude
		_Index9 = cursor.getColumnIndex("longitude");
		if(_Index9 == -1 || cursor.isNull(_Index9)) model.longitude = null;
		else model.longitude = Float.valueOf(cursor.getFloat(_Index9));
		// Column: latitude
		_Index10 = cursor.getColumnIndex("latitude");
		if(_Index10 == -1 || cursor.isNull(_Index10)) model.latitude = null;
		else model.latitude = Float.valueOf(cursor.getFloat(_Index10));
		// Column: timeZone
		_Index11 = cursor.getColumnIndex("timeZone");
		if(_Index11 == -1 || cursor.isNull(_Index11)) model.timeZone = null;
		else model.timeZone = cursor.getString(_Index11);
		// Column: handedness
		_Index12 = cursor.getColumnIndex("handedness");
		if(_Index12 == -1 || cursor.isNull(_Index12)) model.handedness = null;
		else model.handedness = typeConverterLockHandednessConverter.getModelValue(Integer.valueOf(cursor.getInt(_Index12)));
		// Column: connected
		_Index13 = cursor.getColumnIndex("connected");
		if(_Index13 == -1 || cursor.isNull(_Index13)) model.connected = null;
		else model.connected = (Boolean)FlowManager.f(Boolean.class).getModelValue(cursor.getInt(_Index13));
		// Column: updateMe
		_Index14 = cursor.getColumnIndex("updateMe");
		if(_Index14 == -1 || cursor.isNull(_Index14)) model.updateMe = null;
		else model.updateMe = (Boolean)FlowManager.f(Boolean.class).getModelValue(cursor.getInt(_Index14));
		// Column: model
		_Index15 = cursor.getColumnIndex("model");
		if(_Index15 == -1 || cursor.isNull(_Index15)) model.model = null;
		else model.model = typeConverterLockModelConverter.getModelValue(cursor.getString(_Index15));
		// Column: nextWake
		_Index16 = cursor.getColumnIndex("nextWake");
		if(_Index16 == -1 || cursor.isNull(_Index16)) model.nextWake = null;
		else model.nextWake = dateConverter.getModelValue(Long.valueOf(cursor.getLong(_Index16)));
		// Column: pending_activity_id
		_Index17 = cursor.getColumnIndex("pending_activity_id");
		// Unlike the other columns, a missing or NULL relation column keeps whatever
		// pendingActivity already held. A present id triggers a separate lookup per row.
		if(_Index17 != -1 && !cursor.isNull(_Index17)) model.pendingActivity = (Activity)new p().a(Activity.class).f().a(Activity_Table.id.b(cursor.getString(_Index17))).c();
		// Column: last_bridge_id
		_Index17 = cursor.getColumnIndex("last_bridge_id");
		// Same rule for lastBridge, looked up by Bridge `uuid`.
		if(_Index17 != -1 && !cursor.isNull(_Index17)) model.lastBridge = (Bridge)new p().a(Bridge.class).f().a(Bridge_Table.uuid.b(cursor.getString(_Index17))).c();
		// _Index17 is reused here because the previous index has already been consumed.
		_Index17 = cursor.getColumnIndex("pin_code_enabled");
		if(_Index17 == -1 || cursor.isNull(_Index17)) model.setPinCodeEnabled(null);
		else model.setPinCodeEnabled(cursor.getString(_Index17));
	}
	// endregion

	// region exists
	public final boolean exists(Lock model, com.raizlabs.android.dbflow.f.b.g wrapper){
		// The row counts as existing when the result for the primary-key clause is above zero.
		return new p(k.a(new com.raizlabs.android.dbflow.e.a.a.b_2[0])).a(Lock.class).a(new n[]{getPrimaryConditionClause(model)}).a(wrapper) > 0L;
	}
	// endregion

	// region delete
	public final void delete(Lock model){
		// Entries from getKeys() are deleted before the lock row. keys is then cleared on the
		// model.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.f.b_2 keyEntry : model.getKeys())
			keyEntry.delete();
		model.keys = null;
		// The cache entry is evicted before the row delete. If that delete throws, the cache no
		// longer holds this lock.
		getModelCache().a(getCachingId(model));
		super.delete(model);
	}
	// endregion

	// region getPrimaryConditionClause
	public final e getPrimaryConditionClause(Lock model){
		// The clause matches on `id` alone, the only primary key column.
		e clause = e.i();
		clause.a(Lock_Table.id.b(model.id));
		return clause;
	}
	// endregion

	// region contract: newInstance
	public final Lock newInstance(){
		return new Lock();
	}
	// endregion

	// region contract: cachingEnabled
	public final boolean cachingEnabled(){
		// Caching is enabled, so lookups by id may return the cached instance instead of a freshly
		// read one.
		return true;
	}
	// endregion

	// region delete
	public final void delete(Lock model, com.raizlabs.android.dbflow.f.b.g wrapper){
		// Same order as the other delete, with every step run through the given wrapper.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.f.b_2 keyEntry : model.getKeys())
			keyEntry.delete(wrapper);
		model.keys = null;
		getModelCache().a(getCachingId(model));
		super.delete(model, wrapper);
	}
	// endregion

	// region save
	public final void save(Lock model){
		// Entries from getKeys() are saved first, then the lock row.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.f.b_2 keyEntry : model.getKeys())
			keyEntry.save();
		super.save(model);
		// The cache is updated only after the write returns. If the write throws, the cache keeps
		// its previous entry.
		getModelCache().a(getCachingId(model), model);
	}
	// endregion

	// region insert
	public final void insert(Lock model){
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.f.b_2 keyEntry : model.getKeys())
			keyEntry.insert();
		super.insert(model);
		getModelCache().a(getCachingId(model), model);
	}
	// endregion

	// region update
	public final void update(Lock model){
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.f.b_2 keyEntry : model.getKeys())
			keyEntry.update();
		super.update(model);
		getModelCache().a(getCachingId(model), model);
	}
	// endregion

	// region save
	public final void save(Lock model, com.raizlabs.android.dbflow.f.b.g wrapper){
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.f.b_2 keyEntry : model.getKeys())
			keyEntry.save(wrapper);
		super.save(model, wrapper);
		getModelCache().a(getCachingId(model), model);
	}
	// endregion

	// region insert
	public final void insert(Lock model, com.raizlabs.android.dbflow.f.b.g wrapper){
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.f.b_2 keyEntry : model.getKeys())
			keyEntry.insert(wrapper);
		super.insert(model, wrapper);
		getModelCache().a(getCachingId(model), model);
	}
	// endregion

	// region update
	public final void update(Lock model, com.raizlabs.android.dbflow.f.b.g wrapper){
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.f.b_2 keyEntry : model.getKeys())
			keyEntry.update(wrapper);
		super.update(model, wrapper);
		getModelCache().a(getCachingId(model), model);
	}
	// endregion

	// region contract: getProperty(String)
	public final com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName){
		return Lock_Table.getProperty(columnName);
	}
	// endregion

	// region contract: getUpdateOnConflictAction
	public final com.raizlabs.android.dbflow.a.b_2 getUpdateOnConflictAction(){
		// With REPLACE on update, a conflicting row is replaced instead of failing the update.
		return com.raizlabs.android.dbflow.a.b_2.REPLACE;
	}
	// endregion

	// region contract: getInsertOnConflictAction
	public final com.raizlabs.android.dbflow.a.b_2 getInsertOnConflictAction(){
		// Inserts also replace on conflict, matching the OR REPLACE in the compiled statement.
		return com.raizlabs.android.dbflow.a.b_2.REPLACE;
	}
	// endregion

	// region Date dateConverter
	private final c dateConverter;
	// endregion

	public Lock_Adapter(com.raizlabs.android.dbflow.config.c holder, b_2 databaseDefinition){
		// Each adapter builds its own enum-style converters once. The Date converter is taken from
		// the holder's registry for Date, so updatedAt and nextWake share its INTEGER encoding.
		super(databaseDefinition);
		typeConverterLockHandednessConverter = new LockHandednessConverter();
		typeConverterLockStateConverter = new LockStateConverter();
		typeConverterLockButtonTypeConverter = new LockButtonTypeConverter();
		typeConverterLockModelConverter = new LockModelConverter();
		dateConverter = (c)holder.getTypeConverterForClass(Date.class);
	}
}
