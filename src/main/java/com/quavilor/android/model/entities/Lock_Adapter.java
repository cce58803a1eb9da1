/*
 * Maps Lock models to and from the `Lock` SQLite table for the DBFlow ORM, and keeps an in-memory
 * model cache keyed by the `id` column. Writes go through bindToInsertStatement or
 * bindToInsertValues. These run each object-typed field through a type converter and bind the
 * result in the exact column order of the INSERT OR REPLACE query. Reads go through
 * loadFromCursor, which reverses each conversion by column name and fetches the pending activity
 * and last bridge with one extra single-row query each. Save, insert, update and delete first act
 * on the model's key entries, then on the row, and then on the cache.
 */
package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavilor.android.model.converters.LockButtonTypeConverter;
import com.quavilor.android.model.converters.LockHandednessConverter;
import com.quavilor.android.model.converters.LockModelConverter;
import com.quavilor.android.model.converters.LockStateConverter;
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

/**
 * Final adapter whose converter fields are all assigned once in the constructor, before any bind
 * or load method can use them.
 */
public final class Lock_Adapter extends ModelAdapter<Lock> {

	// region type converters
	private final LockHandednessConverter typeConverterLockHandednessConverter;
	/**
	 * Converter instances for the handedness and state columns; the button type, model and date
	 * converters are declared further down. All are created in the constructor, whereas the
	 * Boolean columns fetch their converter from FlowManager on each call.
	 */
	private final LockStateConverter typeConverterLockStateConverter;
	// endregion

	// region getModelClass
	public final Class<Lock> getModelClass(){
		// Also passed to both cacheable loaders created below.
		return Lock.class;
	}
	// endregion

	// region getAllColumnProperties
	public final com.raizlabs.android.dbflow.sql.language.property.IProperty[] getAllColumnProperties(){
		// Column properties come from Lock_Table, the same class the ContentValues binding uses
		// for its cursor keys.
		return Lock_Table.getAllColumnProperties();
	}
	// endregion

	// region createSingleModelLoader
	public final com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader createSingleModelLoader(){
		// The loader checks the model cache by the single caching column, `id`, before building a
		// new Lock from the cursor row.
		return new com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader<>(getModelClass());
	}
	// endregion

	// region createListModelLoader
	public final com.raizlabs.android.dbflow.sql.queriable.ListModelLoader createListModelLoader(){
		// List counterpart of the single loader, keyed per row on the same `id` value.
		return new SingleKeyCacheableListModelLoader<>(getModelClass());
	}
	// endregion

	// region createListModelSaver
	public final CacheableListModelSaver<Lock, ModelAdapter<Lock>> createListModelSaver(){
		// Wraps the ordinary saver so that list saves also keep the model cache in step with the
		// table.
		return new CacheableListModelSaver<>(getModelSaver());
	}
	// endregion

	// region getCachingColumnValueFromModel
	public final Object getCachingColumnValueFromModel(Lock model){
		// The cache key is the raw id string, so a Lock with a null id yields a null key.
		return model.id;
	}
	// endregion

	// region getCachingColumnValueFromCursor
	public final Object getCachingColumnValueFromCursor(Cursor cursor){
		// Must yield the same key as getCachingColumnValueFromModel for the same row, so a cursor
		// row can be matched to a cached Lock; both use the `id` text value.
		return cursor.getString(cursor.getColumnIndex("id"));
	}
	// endregion

	// region getCachingId
	public final Object getCachingId(Lock model){
		// Every cache add and remove in this class goes through this key.
		return getCachingColumnValueFromModel(model);
	}
	// endregion

	// region createCachingColumns
	public final String[] createCachingColumns(){
		// A single quoted column name; having exactly one caching column is what the single-key
		// loaders above work with.
		return new String[]{"`id`"};
	}
	// endregion

	// region LockButtonTypeConverter
	private final LockButtonTypeConverter typeConverterLockButtonTypeConverter;
	// endregion

	// region reloadRelationships
	public final void reloadRelationships(Lock model, Cursor cursor){
		// Refreshes only the two foreign-object fields from a cursor row and issues one query per
		// non-null key. Unlike loadFromCursor, a missing or NULL key column here clears the field
		// to null.
		int _Index0;
		int _Index1;
		// Column: pending_activity_id
		_Index0 = cursor.getColumnIndex("pending_activity_id");
		// An index of -1 means the cursor has no such column, and it is handled the same way as a
		// NULL value.
		if(_Index0 == -1 || cursor.isNull(_Index0)) model.pendingActivity = null;
		else{
			// Looks the activity up by its `id`. If no matching row exists, querySingle returns
			// null, so the field ends up null even though the key was present.
			model.pendingActivity = new Select()
				.from(Activity.class)
				.where()
				.and(Activity_Table.id.eq(cursor.getString(_Index0)))
				.querySingle();
		}
		// Column: last_bridge_id
		_Index1 = cursor.getColumnIndex("last_bridge_id");
		if(_Index1 == -1 || cursor.isNull(_Index1)) model.lastBridge = null;
		else{
			// The bridge is matched on its `uuid` column, which is the column the foreign key
			// references in getCreationQuery.
			model.lastBridge = new Select()
				.from(Bridge.class)
				.where()
				.and(Bridge_Table.uuid.eq(cursor.getString(_Index1)))
				.querySingle();
		}
	}
	// endregion

	// region bindToInsertStatement
	public final void bindToInsertStatement(DatabaseStatement statement, Lock model, int startIndex){
		// Binds all 20 columns in the order of the INSERT column list, at positions startIndex+1
		// through startIndex+20. With startIndex 0, `id` goes to placeholder 1 and
		// `pin_code_enabled` to placeholder 20. Any reordering here must be mirrored in
		// getCompiledStatementQuery, or values land in the wrong columns. A null field, or a
		// converter that returns null, binds SQL NULL.
		String _String0;
		Long _Long0;
		Long _Long1;
		Integer _Integer0;
		Integer _Integer1;
		Integer _Integer2;
		String _String1;
		// A null primary key is bound as NULL here; this method does not reject it.
		if(model.id != null) statement.bindString(startIndex + 1, model.id);
		else statement.bindNull(startIndex + 1);
		// Convert updatedAt
		if(model.updatedAt != null) _Long0 = dateConverter.getDBValue(model.updatedAt);
		else _Long0 = null;
		// Dates are stored as the Long the DBFlow date converter returns, epoch milliseconds, in
		// an INTEGER column.
		if(_Long0 != null) statement.bindLong(startIndex + 2, _Long0.longValue());
		else statement.bindNull(startIndex + 2);
		if(model.name != null) statement.bindString(startIndex + 3, model.name);
		else statement.bindNull(startIndex + 3);
		// Convert state
		if(model.state != null) _String0 = typeConverterLockStateConverter.getDBValue(model.state);
		else _String0 = null;
		// The state is stored in the text form LockStateConverter produces, and loadFromCursor
		// reverses it with the same converter instance.
		if(_String0 != null) statement.bindString(startIndex + 4, _String0);
		else statement.bindNull(startIndex + 4);
		if(model.serialNumber != null) statement.bindString(startIndex + 5, model.serialNumber);
		else statement.bindNull(startIndex + 5);
		if(model.hardwareId != null) statement.bindString(startIndex + 6, model.hardwareId);
		else statement.bindNull(startIndex + 6);
		if(model.impId != null) statement.bindString(startIndex + 7, model.impId);
		else statement.bindNull(startIndex + 7);
		// Convert buttonType
		if(model.buttonType != null) _Integer0 = typeConverterLockButtonTypeConverter.getDBValue(model.buttonType);
		else _Integer0 = null;
		// The button type converts to an Integer and is bound as a long into an INTEGER column.
		if(_Integer0 != null) statement.bindLong(startIndex + 8, _Integer0.intValue());
		else statement.bindNull(startIndex + 8);
		if(model.streetAddress != null) statement.bindString(startIndex + 9, model.streetAddress);
		else statement.bindNull(startIndex + 9);
		// Longitude and latitude are Float fields widened to double for a REAL column, and
		// loadFromCursor reads them back with getFloat.
		if(model.longitude != null) statement.bindDouble(startIndex + 10, model.longitude.floatValue());
		else statement.bindNull(startIndex + 10);
		if(model.latitude != null) statement.bindDouble(startIndex + 11, model.latitude.floatValue());
		else statement.bindNull(startIndex + 11);
		if(model.timeZone != null) statement.bindString(startIndex + 12, model.timeZone);
		else statement.bindNull(startIndex + 12);
		// Convert handedness
		if(model.handedness != null) _Integer1 = typeConverterLockHandednessConverter.getDBValue(model.handedness);
		else _Integer1 = null;
		if(_Integer1 != null) statement.bindLong(startIndex + 13, _Integer1.intValue());
		else statement.bindNull(startIndex + 13);
		// Convert connected
		if(model.connected != null) _Integer2 = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.connected);
		else _Integer2 = null;
		// connected uses the Boolean converter registered with FlowManager, and its DB value is
		// cast to Integer. _Integer2 is reused for updateMe just below, so this value must be
		// bound before it is overwritten.
		if(_Integer2 != null) statement.bindLong(startIndex + 14, _Integer2.intValue());
		else statement.bindNull(startIndex + 14);
		// Convert updateMe
		if(model.updateMe != null) _Integer2 = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.updateMe);
		else _Integer2 = null;
		if(_Integer2 != null) statement.bindLong(startIndex + 15, _Integer2.intValue());
		else statement.bindNull(startIndex + 15);
		// Convert model
		if(model.model != null) _String1 = typeConverterLockModelConverter.getDBValue(model.model);
		else _String1 = null;
		if(_String1 != null) statement.bindString(startIndex + 16, _String1);
		else statement.bindNull(startIndex + 16);
		// Convert nextWake
		if(model.nextWake != null) _Long1 = dateConverter.getDBValue(model.nextWake);
		else _Long1 = null;
		if(_Long1 != null) statement.bindLong(startIndex + 17, _Long1.longValue());
		else statement.bindNull(startIndex + 17);
		// Field Relationship
		if(model.pendingActivity != null){
			// Only the referenced activity's id is stored; this method does not write the Activity
			// itself. An attached activity with a null id binds NULL, the same as having no
			// activity.
			if(model.pendingActivity.id != null) statement.bindString(startIndex + 18, model.pendingActivity.id);
			else statement.bindNull(startIndex + 18);
		}else{
			statement.bindNull(startIndex + 18);
		}
		// Field Relationship
		if(model.lastBridge != null){
			// The bridge link stores the bridge's uuid, the column the foreign key references.
			if(model.lastBridge.uuid != null) statement.bindString(startIndex + 19, model.lastBridge.uuid);
			else statement.bindNull(startIndex + 19);
		}else{
			statement.bindNull(startIndex + 19);
		}
		// Unlike the other columns, pin_code_enabled is read through a getter rather than a field;
		// it is the 20th and last placeholder.
		if(model.getPinCodeEnabled() != null) statement.bindString(startIndex + 20, model.getPinCodeEnabled());
		else statement.bindNull(startIndex + 20);
	}
	// endregion

	// region getInsertStatementQuery
	public final String getInsertStatementQuery(){
		// The insert query and the compiled query are the same string, so both kinds of statement
		// share one placeholder layout.
		return getCompiledStatementQuery();
	}
	// endregion

	// region getCompiledStatementQuery
	public final String getCompiledStatementQuery(){
		// INSERT OR REPLACE means that inserting a Lock whose id already exists replaces the whole
		// row instead of failing, matching the REPLACE conflict actions below.
		// bindToInsertStatement fills its 20 placeholders in this exact column order.
		return "INSERT OR REPLACE INTO `Lock`(`id`,`updatedAt`,`name`,`state`,`serialNumber`,`hardwareId`,`impId`,`buttonType`,`streetAddress`,`longitude`,`latitude`,`timeZone`,`handedness`,`connected`,`updateMe`,`model`,`nextWake`,`pending_activity_id`,`last_bridge_id`,`pin_code_enabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}
	// endregion

	// region getCreationQuery
	public final String getCreationQuery(){
		// Declares `id` as the primary key plus two foreign keys, with no cascading on update or
		// delete. The target table names are resolved through FlowManager each time this is
		// called. IF NOT EXISTS leaves an existing table unchanged.
		return "CREATE TABLE IF NOT EXISTS `Lock`(`id` TEXT,`updatedAt` INTEGER,`name` TEXT,`state` TEXT,`serialNumber` TEXT,`hardwareId` TEXT,`impId` TEXT,`buttonType` INTEGER,`streetAddress` TEXT,`longitude` REAL,`latitude` REAL,`timeZone` TEXT,`handedness` INTEGER,`connected` INTEGER,`updateMe` INTEGER,`model` TEXT,`nextWake` INTEGER,`pending_activity_id` TEXT,`last_bridge_id` TEXT,`pin_code_enabled` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`pending_activity_id`) REFERENCES " + FlowManager.getTableName(Activity.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`last_bridge_id`) REFERENCES " + FlowManager.getTableName(Bridge.class) + "(`uuid`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
	}
	// endregion

	// region getTableName
	public final String getTableName(){
		// Returned with backticks so it can be placed straight into SQL, as the creation and
		// insert queries do.
		return "`Lock`";
	}
	// endregion

	// region bindToInsertValues
	public final void bindToInsertValues(ContentValues values, Lock model){
		// ContentValues counterpart of bindToInsertStatement, with the same conversions and null
		// rules. Values are keyed by each column's cursor key instead of by position, so order
		// does not matter here. Coordinates go in as Float objects rather than widened doubles.
		String _String0;
		Long _Long0;
		Long _Long1;
		Integer _Integer0;
		Integer _Integer1;
		Integer _Integer2;
		String _String1;
		// Check Id
		if(model.id != null) values.put(Lock_Table.id.getCursorKey(), model.id);
		else values.putNull(Lock_Table.id.getCursorKey());
		// Convert updatedAt
		if(model.updatedAt != null) _Long0 = dateConverter.getDBValue(model.updatedAt);
		else _Long0 = null;
		if(_Long0 != null) values.put(Lock_Table.updatedAt.getCursorKey(), _Long0);
		else values.putNull(Lock_Table.updatedAt.getCursorKey());
		if(model.name != null) values.put(Lock_Table.name.getCursorKey(), model.name);
		else values.putNull(Lock_Table.name.getCursorKey());
		// Convert state
		if(model.state != null) _String0 = typeConverterLockStateConverter.getDBValue(model.state);
		else _String0 = null;
		if(_String0 != null) values.put(Lock_Table.state.getCursorKey(), _String0);
		else values.putNull(Lock_Table.state.getCursorKey());
		if(model.serialNumber != null) values.put(Lock_Table.serialNumber.getCursorKey(), model.serialNumber);
		else values.putNull(Lock_Table.serialNumber.getCursorKey());
		if(model.hardwareId != null) values.put(Lock_Table.hardwareId.getCursorKey(), model.hardwareId);
		else values.putNull(Lock_Table.hardwareId.getCursorKey());
		if(model.impId != null) values.put(Lock_Table.impId.getCursorKey(), model.impId);
		else values.putNull(Lock_Table.impId.getCursorKey());
		// Convert buttonType
		if(model.buttonType != null) _Integer0 = typeConverterLockButtonTypeConverter.getDBValue(model.buttonType);
		else _Integer0 = null;
		if(_Integer0 != null) values.put(Lock_Table.buttonType.getCursorKey(), _Integer0);
		else values.putNull(Lock_Table.buttonType.getCursorKey());
		if(model.streetAddress != null) values.put(Lock_Table.streetAddress.getCursorKey(), model.streetAddress);
		else values.putNull(Lock_Table.streetAddress.getCursorKey());
		if(model.longitude != null) values.put(Lock_Table.longitude.getCursorKey(), model.longitude);
		else values.putNull(Lock_Table.longitude.getCursorKey());
		if(model.latitude != null) values.put(Lock_Table.latitude.getCursorKey(), model.latitude);
		else values.putNull(Lock_Table.latitude.getCursorKey());
		if(model.timeZone != null) values.put(Lock_Table.timeZone.getCursorKey(), model.timeZone);
		else values.putNull(Lock_Table.timeZone.getCursorKey());
		// Convert handedness
		if(model.handedness != null) _Integer1 = typeConverterLockHandednessConverter.getDBValue(model.handedness);
		else _Integer1 = null;
		if(_Integer1 != null) values.put(Lock_Table.handedness.getCursorKey(), _Integer1);
		else values.putNull(Lock_Table.handedness.getCursorKey());
		// Convert connected
		if(model.connected != null) _Integer2 = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.connected);
		else _Integer2 = null;
		if(_Integer2 != null) values.put(Lock_Table.connected.getCursorKey(), _Integer2);
		else values.putNull(Lock_Table.connected.getCursorKey());
		// Convert updateMe
		if(model.updateMe != null) _Integer2 = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.updateMe);
		else _Integer2 = null;
		if(_Integer2 != null) values.put(Lock_Table.updateMe.getCursorKey(), _Integer2);
		else values.putNull(Lock_Table.updateMe.getCursorKey());
		// Convert model
		if(model.model != null) _String1 = typeConverterLockModelConverter.getDBValue(model.model);
		else _String1 = null;
		if(_String1 != null) values.put(Lock_Table.model.getCursorKey(), _String1);
		else values.putNull(Lock_Table.model.getCursorKey());
		// Convert nextWake
		if(model.nextWake != null) _Long1 = dateConverter.getDBValue(model.nextWake);
		else _Long1 = null;
		if(_Long1 != null) values.put(Lock_Table.nextWake.getCursorKey(), _Long1);
		else values.putNull(Lock_Table.nextWake.getCursorKey());
		// Field pendingActivity
		if(model.pendingActivity != null){
			// As in the statement path, only the activity's id is written; a null id stores NULL.
			if(model.pendingActivity.id != null) values.put(Lock_Table.pending_activity_id.getCursorKey(), model.pendingActivity.id);
			else values.putNull(Lock_Table.pending_activity_id.getCursorKey());
		}else{
			// No attached activity stores NULL for the link column.
			values.putNull("`pending_activity_id`");
		}
		// Field lastBridge
		if(model.lastBridge != null){
			if(model.lastBridge.uuid != null) values.put(Lock_Table.last_bridge_id.getCursorKey(), model.lastBridge.uuid);
			else values.putNull(Lock_Table.last_bridge_id.getCursorKey());
		}else{
			values.putNull("`last_bridge_id`");
		}
		// Read through the getter, mirroring bindToInsertStatement.
		if(model.getPinCodeEnabled() != null) values.put(Lock_Table.pin_code_enabled.getCursorKey(), model.getPinCodeEnabled());
		else values.putNull(Lock_Table.pin_code_enabled.getCursorKey());
	}
	// endregion

	// region bindToContentValues
	public final void bindToContentValues(ContentValues values, Lock model){
		// Content-value binding for any write is identical to insert binding.
		bindToInsertValues(values, model);
	}
	// endregion

	// region bindToStatement
	public final void bindToStatement(DatabaseStatement statement, Lock model){
		// Uses startIndex 0 so the model's columns fill placeholders 1 to 20 of the compiled
		// query.
		bindToInsertStatement(statement, model, 0);
	}
	// endregion

	// region LockModelConverter
	private final LockModelConverter typeConverterLockModelConverter;
	// endregion

	// region loadFromCursor
	public final void loadFromCursor(Cursor cursor, Lock model){
		// Fills an existing Lock from the current cursor row by column name, so cursor column
		// order does not matter and absent columns are tolerated. Each scalar field is set to null
		// when its column is missing or NULL. The two relationships are left untouched in that
		// case, so a reused model keeps any earlier activity or bridge.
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
		if(_Index0 == -1 || cursor.isNull(_Index0)) model.id = null;
		else model.id = cursor.getString(_Index0);
		// Column: updatedAt
		_Index1 = cursor.getColumnIndex("updatedAt");
		// A non-null INTEGER is turned back into a Date by the same converter instance that stored
		// it.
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
		// Read with getFloat to fit the Float fields, the reverse of the widened double on the
		// statement write path.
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
		// Read as an int and passed to the FlowManager Boolean converter, the inverse of the write
		// path; the cast assumes that converter returns a Boolean.
		if(_Index13 == -1 || cursor.isNull(_Index13)) model.connected = null;
		else model.connected = (Boolean)FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(_Index13));
		// Column: updateMe
		_Index14 = cursor.getColumnIndex("updateMe");
		if(_Index14 == -1 || cursor.isNull(_Index14)) model.updateMe = null;
		else model.updateMe = (Boolean)FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(_Index14));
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
		// Runs a separate query against Activity for each loaded row that has a key, so loading
		// many locks issues one extra query per lock with an activity. The field is set only when
		// the key is present; otherwise pendingActivity keeps its previous value.
		if(_Index17 != -1 && !cursor.isNull(_Index17)) model.pendingActivity = new Select().from(Activity.class).where().and(Activity_Table.id.eq(cursor.getString(_Index17))).querySingle();
		// Column: last_bridge_id
		_Index17 = cursor.getColumnIndex("last_bridge_id");
		// Same pattern for the bridge, matched on uuid. _Index17 is reused for each of the last
		// three columns, and each index is used before the next lookup replaces it.
		if(_Index17 != -1 && !cursor.isNull(_Index17)) model.lastBridge = new Select().from(Bridge.class).where().and(Bridge_Table.uuid.eq(cursor.getString(_Index17))).querySingle();
		_Index17 = cursor.getColumnIndex("pin_code_enabled");
		// pin_code_enabled goes through the setter, matching the getter on the write path.
		if(_Index17 == -1 || cursor.isNull(_Index17)) model.setPinCodeEnabled(null);
		else model.setPinCodeEnabled(cursor.getString(_Index17));
	}
	// endregion

	// region exists
	public final boolean exists(Lock model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper){
		// Counts rows that match the primary-key clause; the lock exists when the count is above
		// zero, for example a count of 1 for a stored id.
		return new Select(Method.count()).from(Lock.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0L;
	}
	// endregion

	// region delete
	public final void delete(Lock model){
		// Each key entry returned by getKeys is deleted before the lock itself; a null list skips
		// this step.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.structure.BaseModel keyEntry : model.getKeys())
			keyEntry.delete();
		// Clears the model's keys field once its entries have been deleted.
		model.keys = null;
		// Evicts the instance from the cache under the same id key the loaders use, so the cache
		// no longer returns it for that id.
		getModelCache().removeModel(getCachingId(model));
		super.delete(model);
	}
	// endregion

	// region getPrimaryConditionClause
	public final ConditionGroup getPrimaryConditionClause(Lock model){
		// The primary key is the single `id` column, so the clause holds one equality term; exists
		// builds its count query on it.
		ConditionGroup clause = ConditionGroup.clause();
		clause.and(Lock_Table.id.eq(model.id));
		return clause;
	}
	// endregion

	// region contract: newInstance
	public final Lock newInstance(){
		// Gives the loaders a fresh Lock for loadFromCursor to fill.
		return new Lock();
	}
	// endregion

	// region contract: cachingEnabled
	public final boolean cachingEnabled(){
		// Turns on the model cache that the save, insert, update and delete overrides keep in
		// step.
		return true;
	}
	// endregion

	// region delete
	public final void delete(Lock model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper){
		// Same order as the overload without a wrapper, but the key entries and the row are all
		// deleted through the given wrapper, so all of the work runs on the supplied database.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.structure.BaseModel keyEntry : model.getKeys())
			keyEntry.delete(wrapper);
		model.keys = null;
		getModelCache().removeModel(getCachingId(model));
		super.delete(model, wrapper);
	}
	// endregion

	// region save
	public final void save(Lock model){
		// Key entries are saved before the lock, and the lock is cached only after the row write
		// returns; if super.save throws, the cache is not updated.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.structure.BaseModel keyEntry : model.getKeys())
			keyEntry.save();
		super.save(model);
		// Adds or overwrites the cached instance under the id, so the cache holds the object just
		// saved.
		getModelCache().addModel(getCachingId(model), model);
	}
	// endregion

	// region insert
	public final void insert(Lock model){
		// Same order as save: key entries first, then the row, then the cache.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.structure.BaseModel keyEntry : model.getKeys())
			keyEntry.insert();
		super.insert(model);
		getModelCache().addModel(getCachingId(model), model);
	}
	// endregion

	// region update
	public final void update(Lock model){
		// Same order as save, with key entries updated instead of saved.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.structure.BaseModel keyEntry : model.getKeys())
			keyEntry.update();
		super.update(model);
		getModelCache().addModel(getCachingId(model), model);
	}
	// endregion

	// region save
	public final void save(Lock model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper){
		// Wrapper variants of save, insert and update keep the same order but pass the wrapper to
		// every key entry and to the base adapter.
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.structure.BaseModel keyEntry : model.getKeys())
			keyEntry.save(wrapper);
		super.save(model, wrapper);
		getModelCache().addModel(getCachingId(model), model);
	}
	// endregion

	// region insert
	public final void insert(Lock model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper){
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.structure.BaseModel keyEntry : model.getKeys())
			keyEntry.insert(wrapper);
		super.insert(model, wrapper);
		getModelCache().addModel(getCachingId(model), model);
	}
	// endregion

	// region update
	public final void update(Lock model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper){
		if(model.getKeys() != null) for(com.raizlabs.android.dbflow.structure.BaseModel keyEntry : model.getKeys())
			keyEntry.update(wrapper);
		super.update(model, wrapper);
		getModelCache().addModel(getCachingId(model), model);
	}
	// endregion

	// region contract: getProperty(String)
	public final com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName){
		// Maps a column name to its property through Lock_Table.
		return Lock_Table.getProperty(columnName);
	}
	// endregion

	// region contract: getUpdateOnConflictAction
	public final com.raizlabs.android.dbflow.annotation.ConflictAction getUpdateOnConflictAction(){
		// REPLACE also applies on update: a conflicting row is replaced rather than the update
		// aborting.
		return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
	}
	// endregion

	// region contract: getInsertOnConflictAction
	public final com.raizlabs.android.dbflow.annotation.ConflictAction getInsertOnConflictAction(){
		// Matches the INSERT OR REPLACE in the compiled query.
		return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
	}
	// endregion

	// region Date dateConverter
	private final DateConverter dateConverter;
	// endregion

	public Lock_Adapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, DatabaseDefinition databaseDefinition){
		// The four Lock converters are created here. The date converter is the one the holder has
		// registered for Date, and it is shared by updatedAt and nextWake.
		super(databaseDefinition);
		typeConverterLockHandednessConverter = new LockHandednessConverter();
		typeConverterLockStateConverter = new LockStateConverter();
		typeConverterLockButtonTypeConverter = new LockButtonTypeConverter();
		typeConverterLockModelConverter = new LockModelConverter();
		dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
	}
}
