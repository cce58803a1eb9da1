/*
 * Maps Bridge objects to and from rows of the Bridge table for DBFlow. It writes fields into
 * ContentValues or numbered statement slots, reads them back from a Cursor, and supplies the
 * table's CREATE and INSERT OR REPLACE text. The uuid string is both the primary key and the key
 * of the model cache. Every save, insert and update puts the instance into that cache after the
 * write, and each delete removes it before the write. The connectedLock field is stored only as
 * the lock's id in connected_lock_id and is rebuilt on read with a separate single-row query
 * against ConnectedLock.
 */
package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader;
import com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Bridge_Adapter extends ModelAdapter<Bridge>
{
  
  /**
   * Entry point for any Model: the cast throws ClassCastException for a non-Bridge, then the typed
   * overload does the work.
   */
  public void bindToInsertValues(ContentValues values, Model model)
  {
    bindToInsertValues(values, (Bridge)model);
  }
  
  /**
   * Same cast-and-dispatch as above, for statement binding.
   */
  public void bindToStatement(DatabaseStatement statement, Model model)
  {
    bindToStatement(statement, (Bridge)model);
  }
  
  /**
   * Unlike ConnectedLock_Adapter, nothing is fetched from the holder, since every Bridge column
   * binds directly as a String or Integer.
   */
  public Bridge_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition)
  {
    super(databaseDefinition);
  }
  
  @Override
  public final Class<Bridge> getModelClass()
  {
    return Bridge.class;
  }
  
  @Override
  public final com.raizlabs.android.dbflow.sql.language.property.IProperty[] getAllColumnProperties()
  {
    return Bridge_Table.getAllColumnProperties();
  }
  
  @Override
  public final com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader createSingleModelLoader()
  {
    // Both loaders key on a single column, which matches the one uuid caching column from
    // createCachingColumns.
    return new com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader<>(getModelClass());
  }
  
  @Override
  public final com.raizlabs.android.dbflow.sql.queriable.ListModelLoader createListModelLoader()
  {
    return new SingleKeyCacheableListModelLoader<>(getModelClass());
  }
  
  @Override
  public final CacheableListModelSaver<Bridge, ModelAdapter<Bridge>> createListModelSaver()
  {
    return new CacheableListModelSaver<>(getModelSaver());
  }
  
  @Override
  public final Object getCachingColumnValueFromModel(Bridge bridge)
  {
    // The uuid is the cache key, so a Bridge whose uuid is still null yields a null key.
    return bridge.uuid;
  }
  
  @Override
  public final Object getCachingColumnValueFromCursor(Cursor cursor)
  {
    // Looks the column up by its unquoted name, unlike createCachingColumns, which back-quotes it.
    return cursor.getString(cursor.getColumnIndex("uuid"));
  }
  
  @Override
  public final Object getCachingId(Bridge bridge)
  {
    // The cache id is the caching column value, so cache entries and primary-key rows line up one
    // to one.
    return getCachingColumnValueFromModel(bridge);
  }
  
  @Override
  public final String[] createCachingColumns()
  {
    return new String[] { "`uuid`" };
  }
  
  @Override
  public final void reloadRelationships(Bridge bridge, Cursor cursor)
  {
    // getColumnIndex gives -1 when the cursor lacks the column, and that case clears the reference
    // just as a NULL value does.
    int index = cursor.getColumnIndex("connected_lock_id");
    if ((index != -1) && (!cursor.isNull(index))) {
      // Each call runs one extra query. For example, connected_lock_id 7 selects the ConnectedLock
      // row with id 7.
      bridge.connectedLock = new Select().from(ConnectedLock.class).where().and(ConnectedLock_Table.id.eq(Integer.valueOf(cursor.getInt(index)))).querySingle();
    } else {
      bridge.connectedLock = null;
    }
  }
  
  public final void bindToInsertValues(ContentValues values, Bridge bridge)
  {
    // Every column gets a key, and nulls go in through putNull, so a replaced row takes NULL
    // rather than keeping an old value.
    if (bridge.uuid != null) {
      values.put(Bridge_Table.uuid.getCursorKey(), bridge.uuid);
    } else {
      values.putNull(Bridge_Table.uuid.getCursorKey());
    }
    if (bridge.serialNumber != null) {
      values.put(Bridge_Table.serialNumber.getCursorKey(), bridge.serialNumber);
    } else {
      values.putNull(Bridge_Table.serialNumber.getCursorKey());
    }
    if (bridge.associatedWifiRssi != null) {
      values.put(Bridge_Table.associatedWifiRssi.getCursorKey(), bridge.associatedWifiRssi);
    } else {
      values.putNull(Bridge_Table.associatedWifiRssi.getCursorKey());
    }
    if (bridge.associatedWifiSsid != null) {
      values.put(Bridge_Table.associatedWifiSsid.getCursorKey(), bridge.associatedWifiSsid);
    } else {
      values.putNull(Bridge_Table.associatedWifiSsid.getCursorKey());
    }
    // Only the lock's id is written, never the lock's own fields. A lock with a null id, such as
    // one not yet inserted, stores NULL just like a missing lock.
    if (bridge.connectedLock != null)
    {
      if (bridge.connectedLock.id != null) {
        values.put(Bridge_Table.connected_lock_id.getCursorKey(), bridge.connectedLock.id);
      } else {
        values.putNull(Bridge_Table.connected_lock_id.getCursorKey());
      }
    }
    else
    {
      values.putNull("`connected_lock_id`");
    }
  }
  
  @Override
  public final void bindToContentValues(ContentValues values, Bridge bridge)
  {
    // No auto-increment column exists here, so the full content values are the same five columns
    // as the insert values.
    bindToInsertValues(values, bridge);
  }
  
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Bridge bridge, int offset)
  {
    // Slots offset+1 to offset+5 follow the column list of the INSERT text: uuid, serialNumber,
    // associatedWifiRssi, associatedWifiSsid, connected_lock_id. Reordering either side puts
    // values in the wrong columns.
    if (bridge.uuid != null) {
      statement.bindString(offset + 1, bridge.uuid);
    } else {
      statement.bindNull(offset + 1);
    }
    if (bridge.serialNumber != null) {
      statement.bindString(offset + 2, bridge.serialNumber);
    } else {
      statement.bindNull(offset + 2);
    }
    if (bridge.associatedWifiRssi != null) {
      // An RSSI of -60 is bound through bindLong as the INTEGER -60.
      statement.bindLong(offset + 3, bridge.associatedWifiRssi.intValue());
    } else {
      statement.bindNull(offset + 3);
    }
    if (bridge.associatedWifiSsid != null) {
      statement.bindString(offset + 4, bridge.associatedWifiSsid);
    } else {
      statement.bindNull(offset + 4);
    }
    if (bridge.connectedLock != null)
    {
      if (bridge.connectedLock.id != null) {
        statement.bindLong(offset + 5, bridge.connectedLock.id.intValue());
      } else {
        statement.bindNull(offset + 5);
      }
    }
    else
    {
      statement.bindNull(offset + 5);
    }
  }
  
  public final void bindToStatement(DatabaseStatement statement, Bridge bridge)
  {
    // Offset 0 maps uuid to placeholder 1, since statement slots count from 1.
    bindToInsertStatement(statement, bridge, 0);
  }
  
  @Override
  public final String getCreationQuery()
  {
    // The referenced table name comes from FlowManager at call time, and the key declares no
    // cascade on update or delete of the lock row.
    return "CREATE TABLE IF NOT EXISTS `Bridge`(`uuid` TEXT,`serialNumber` TEXT,`associatedWifiRssi` INTEGER,`associatedWifiSsid` TEXT,`connected_lock_id` INTEGER, PRIMARY KEY(`uuid`), FOREIGN KEY(`connected_lock_id`) REFERENCES " + FlowManager.getTableName(ConnectedLock.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }
  
  @Override
  public final void loadFromCursor(Cursor cursor, Bridge bridge)
  {
    // Each column is found by name, so the cursor may hold any subset in any order; a missing or
    // NULL column leaves the field null.
    int uuidIndex = cursor.getColumnIndex("uuid");
    if ((uuidIndex != -1) && (!cursor.isNull(uuidIndex))) {
      bridge.uuid = cursor.getString(uuidIndex);
    } else {
      bridge.uuid = null;
    }
    int serialNumberIndex = cursor.getColumnIndex("serialNumber");
    if ((serialNumberIndex != -1) && (!cursor.isNull(serialNumberIndex))) {
      bridge.serialNumber = cursor.getString(serialNumberIndex);
    } else {
      bridge.serialNumber = null;
    }
    int rssiIndex = cursor.getColumnIndex("associatedWifiRssi");
    if ((rssiIndex != -1) && (!cursor.isNull(rssiIndex))) {
      bridge.associatedWifiRssi = Integer.valueOf(cursor.getInt(rssiIndex));
    } else {
      bridge.associatedWifiRssi = null;
    }
    int ssidIndex = cursor.getColumnIndex("associatedWifiSsid");
    if ((ssidIndex != -1) && (!cursor.isNull(ssidIndex))) {
      bridge.associatedWifiSsid = cursor.getString(ssidIndex);
    } else {
      bridge.associatedWifiSsid = null;
    }
    int lockIndex = cursor.getColumnIndex("connected_lock_id");
    if ((lockIndex != -1) && (!cursor.isNull(lockIndex))) {
      // Resolved with the same single-row query on ConnectedLock.id as in reloadRelationships.
      bridge.connectedLock = new Select().from(ConnectedLock.class).where().and(ConnectedLock_Table.id.eq(Integer.valueOf(cursor.getInt(lockIndex)))).querySingle();
    }
  }
  
  @Override
  public final boolean exists(Bridge bridge, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    // Counts rows matching the uuid clause; the bridge exists only when the count is above zero.
    return new Select(Method.count()).from(Bridge.class)
        .where(getPrimaryConditionClause(bridge)).count(wrapper) > 0L;
  }
  
  @Override
  public final ConditionGroup getPrimaryConditionClause(Bridge bridge)
  {
    // The key is the one uuid column, so the clause has a single equality.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(Bridge_Table.uuid.eq(bridge.uuid));
    return clause;
  }
  
  @Override
  public final void delete(Bridge bridge)
  {
    // The cache entry is dropped first, keyed by uuid, and the row is deleted after it.
    getModelCache().removeModel(getCachingId(bridge));
    super.delete(bridge);
  }
  
  @Override
  public final void delete(Bridge bridge, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    getModelCache().removeModel(getCachingId(bridge));
    super.delete(bridge, wrapper);
  }
  
  @Override
  public final void save(Bridge bridge)
  {
    // Caching after the write means the cache holds this very instance under its uuid.
    super.save(bridge);
    getModelCache().addModel(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void insert(Bridge bridge)
  {
    super.insert(bridge);
    getModelCache().addModel(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void update(Bridge bridge)
  {
    super.update(bridge);
    getModelCache().addModel(getCachingId(bridge), bridge);
  }
  
  /**
   * Same as the one-argument save, but the write goes through the given DatabaseWrapper.
   */
  @Override
  public final void save(Bridge bridge, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    super.save(bridge, wrapper);
    getModelCache().addModel(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void insert(Bridge bridge, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    super.insert(bridge, wrapper);
    getModelCache().addModel(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void update(Bridge bridge, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    super.update(bridge, wrapper);
    getModelCache().addModel(getCachingId(bridge), bridge);
  }
  
  @Override
  public final Bridge newInstance()
  {
    return new Bridge();
  }
  
  @Override
  public final com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName)
  {
    return Bridge_Table.getProperty(columnName);
  }
  
  @Override
  public final com.raizlabs.android.dbflow.annotation.ConflictAction getUpdateOnConflictAction()
  {
    // REPLACE on update and on insert means a clash on uuid overwrites the old row, in line with
    // the INSERT OR REPLACE text.
    return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
  }
  
  @Override
  public final com.raizlabs.android.dbflow.annotation.ConflictAction getInsertOnConflictAction()
  {
    return com.raizlabs.android.dbflow.annotation.ConflictAction.REPLACE;
  }
  
  @Override
  public final boolean cachingEnabled()
  {
    // Turns on the model cache that the save, insert, update and delete overrides keep in step.
    return true;
  }
  
  @Override
  public final String getCompiledStatementQuery()
  {
    // Identical to the insert query, since uuid is set by the caller rather than generated and so
    // appears in both.
    return "INSERT OR REPLACE INTO `Bridge`(`uuid`,`serialNumber`,`associatedWifiRssi`,`associatedWifiSsid`,`connected_lock_id`) VALUES (?,?,?,?,?)";
  }
  
  @Override
  public final String getInsertStatementQuery()
  {
    return "INSERT OR REPLACE INTO `Bridge`(`uuid`,`serialNumber`,`associatedWifiRssi`,`associatedWifiSsid`,`connected_lock_id`) VALUES (?,?,?,?,?)";
  }
  
  @Override
  public final String getTableName()
  {
    return "`Bridge`";
  }
}
