package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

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
import com.raizlabs.android.dbflow.f.h;
import com.raizlabs.android.dbflow.f.i;

/**
 * Adapter that maps Bridge to the `Bridge` table, keyed and cached by uuid. Writes always bind all
 * five columns.
 */
public final class Bridge_Adapter extends i<Bridge>
{
  
  /**
   * Casts any model to Bridge, so passing another model type throws ClassCastException.
   */
  public void bindToInsertValues(ContentValues values, h model)
  {
    bindToInsertValues(values, (Bridge)model);
  }
  
  public void bindToStatement(f statement, h model)
  {
    bindToStatement(statement, (Bridge)model);
  }
  
  public Bridge_Adapter(c config, b_2 database)
  {
    super(database);
  }
  
  @Override
  public final Class<Bridge> getModelClass()
  {
    return Bridge.class;
  }
  
  @Override
  public final com.raizlabs.android.dbflow.e.a.a.b_2[] getAllColumnProperties()
  {
    return Bridge_Table.getAllColumnProperties();
  }
  
  @Override
  public final com.raizlabs.android.dbflow.e.c.i createSingleModelLoader()
  {
    return new com.raizlabs.android.dbflow.e.c.h<>(getModelClass());
  }
  
  @Override
  public final com.raizlabs.android.dbflow.e.c.c createListModelLoader()
  {
    return new g<>(getModelClass());
  }
  
  @Override
  public final a_2<Bridge, i<Bridge>> createListModelSaver()
  {
    return new a_2<>(getModelSaver());
  }
  
  /**
   * The cache key is the uuid string. It must agree with getCachingColumnValueFromCursor, or
   * cached and loaded rows would be keyed differently.
   */
  @Override
  public final Object getCachingColumnValueFromModel(Bridge bridge)
  {
    return bridge.uuid;
  }
  
  @Override
  public final Object getCachingColumnValueFromCursor(Cursor cursor)
  {
    // This assumes the cursor has a uuid column.
    return cursor.getString(cursor.getColumnIndex("uuid"));
  }
  
  @Override
  public final Object getCachingId(Bridge bridge)
  {
    return getCachingColumnValueFromModel(bridge);
  }
  
  @Override
  public final String[] createCachingColumns()
  {
    return new String[] { "`uuid`" };
  }
  
  /**
   * Clears connectedLock when the column is absent or NULL. Otherwise it loads the ConnectedLock
   * whose id matches the stored connected_lock_id.
   */
  @Override
  public final void reloadRelationships(Bridge bridge, Cursor cursor)
  {
    int index = cursor.getColumnIndex("connected_lock_id");
    if ((index != -1) && (!cursor.isNull(index))) {
      bridge.connectedLock = ((ConnectedLock)new p().a(ConnectedLock.class).f().a(ConnectedLock_Table.id.b(Integer.valueOf(cursor.getInt(index)))).c());
    } else {
      bridge.connectedLock = null;
    }
  }
  
  /**
   * Every column gets either a value or an explicit NULL, so the ContentValues always holds all
   * five keys. The lock is stored only as its id. A lock that has no id yet stores NULL, so it
   * needs its auto-increment id before the bridge is written.
   */
  public final void bindToInsertValues(ContentValues values, Bridge bridge)
  {
    if (bridge.uuid != null) {
      values.put(Bridge_Table.uuid.d(), bridge.uuid);
    } else {
      values.putNull(Bridge_Table.uuid.d());
    }
    if (bridge.serialNumber != null) {
      values.put(Bridge_Table.serialNumber.d(), bridge.serialNumber);
    } else {
      values.putNull(Bridge_Table.serialNumber.d());
    }
    if (bridge.associatedWifiRssi != null) {
      values.put(Bridge_Table.associatedWifiRssi.d(), bridge.associatedWifiRssi);
    } else {
      values.putNull(Bridge_Table.associatedWifiRssi.d());
    }
    if (bridge.associatedWifiSsid != null) {
      values.put(Bridge_Table.associatedWifiSsid.d(), bridge.associatedWifiSsid);
    } else {
      values.putNull(Bridge_Table.associatedWifiSsid.d());
    }
    if (bridge.connectedLock != null)
    {
      if (bridge.connectedLock.id != null) {
        values.put(Bridge_Table.connected_lock_id.d(), bridge.connectedLock.id);
      } else {
        values.putNull(Bridge_Table.connected_lock_id.d());
      }
    }
    else
    {
      // This literal must name the same column that Bridge_Table.connected_lock_id yields in the
      // branch above.
      values.putNull("`connected_lock_id`");
    }
  }
  
  @Override
  public final void bindToContentValues(ContentValues values, Bridge bridge)
  {
    bindToInsertValues(values, bridge);
  }
  
  /**
   * Slots are offset+1 to offset+5, in the column order of the insert query. For example, offset 0
   * binds uuid to 1 and connected_lock_id to 5. A single-argument call binds NULL.
   */
  @Override
  public final void bindToInsertStatement(f statement, Bridge bridge, int offset)
  {
    if (bridge.uuid != null) {
      statement.a(offset + 1, bridge.uuid);
    } else {
      statement.a(offset + 1);
    }
    if (bridge.serialNumber != null) {
      statement.a(offset + 2, bridge.serialNumber);
    } else {
      statement.a(offset + 2);
    }
    if (bridge.associatedWifiRssi != null) {
      // RSSI is bound as a plain int, matching the INTEGER column.
      statement.a(offset + 3, bridge.associatedWifiRssi.intValue());
    } else {
      statement.a(offset + 3);
    }
    if (bridge.associatedWifiSsid != null) {
      statement.a(offset + 4, bridge.associatedWifiSsid);
    } else {
      statement.a(offset + 4);
    }
    if (bridge.connectedLock != null)
    {
      if (bridge.connectedLock.id != null) {
        statement.a(offset + 5, bridge.connectedLock.id.intValue());
      } else {
        statement.a(offset + 5);
      }
    }
    else
    {
      statement.a(offset + 5);
    }
  }
  
  /**
   * Bridge has no auto-increment column, so the compiled and insert queries are identical and both
   * start at offset 0.
   */
  public final void bindToStatement(f statement, Bridge bridge)
  {
    bindToInsertStatement(statement, bridge, 0);
  }
  
  @Override
  public final String getCreationQuery()
  {
    // uuid is the TEXT primary key. The foreign key uses NO ACTION, so deleting a lock leaves this
    // row's connected_lock_id unchanged. The lock table name is resolved at run time.
    return "CREATE TABLE IF NOT EXISTS `Bridge`(`uuid` TEXT,`serialNumber` TEXT,`associatedWifiRssi` INTEGER,`associatedWifiSsid` TEXT,`connected_lock_id` INTEGER, PRIMARY KEY(`uuid`), FOREIGN KEY(`connected_lock_id`) REFERENCES " + FlowManager.a(ConnectedLock.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }
  
  /**
   * Unlike reloadRelationships, a missing or NULL connected_lock_id leaves connectedLock as it was
   * instead of clearing it.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, Bridge bridge)
  {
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
      bridge.connectedLock = ((ConnectedLock)new p().a(ConnectedLock.class).f().a(ConnectedLock_Table.id.b(Integer.valueOf(cursor.getInt(lockIndex)))).c());
    }
  }
  
  @Override
  public final boolean exists(Bridge bridge, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    // Counts the rows that match this bridge's uuid. Any count above 0 means the bridge exists.
    return new p(k.a(new com.raizlabs.android.dbflow.e.a.a.b_2[0])).a(Bridge.class)
        .a(new n[] { getPrimaryConditionClause(bridge) }).a(wrapper) > 0L;
  }
  
  @Override
  public final e getPrimaryConditionClause(Bridge bridge)
  {
    e clause = e.i();
    clause.a(Bridge_Table.uuid.b(bridge.uuid));
    return clause;
  }
  
  @Override
  public final void delete(Bridge bridge)
  {
    // The cache entry is dropped before the delete runs, so it is gone even if the delete throws.
    getModelCache().a(getCachingId(bridge));
    super.delete(bridge);
  }
  
  @Override
  public final void delete(Bridge bridge, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    getModelCache().a(getCachingId(bridge));
    super.delete(bridge, wrapper);
  }
  
  @Override
  public final void save(Bridge bridge)
  {
    // The cache is updated only after the write returns. If the write throws, the cache keeps its
    // old entry.
    super.save(bridge);
    getModelCache().a(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void insert(Bridge bridge)
  {
    super.insert(bridge);
    getModelCache().a(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void update(Bridge bridge)
  {
    super.update(bridge);
    getModelCache().a(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void save(Bridge bridge, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    super.save(bridge, wrapper);
    getModelCache().a(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void insert(Bridge bridge, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    super.insert(bridge, wrapper);
    getModelCache().a(getCachingId(bridge), bridge);
  }
  
  @Override
  public final void update(Bridge bridge, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    super.update(bridge, wrapper);
    getModelCache().a(getCachingId(bridge), bridge);
  }
  
  @Override
  public final Bridge newInstance()
  {
    return new Bridge();
  }
  
  @Override
  public final com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName)
  {
    return Bridge_Table.getProperty(columnName);
  }
  
  @Override
  public final com.raizlabs.android.dbflow.a.b_2 getUpdateOnConflictAction()
  {
    // REPLACE on a uuid conflict overwrites the whole row. Because every column is bound, fields
    // that are null become NULL in the database.
    return com.raizlabs.android.dbflow.a.b_2.REPLACE;
  }
  
  @Override
  public final com.raizlabs.android.dbflow.a.b_2 getInsertOnConflictAction()
  {
    return com.raizlabs.android.dbflow.a.b_2.REPLACE;
  }
  
  @Override
  public final boolean cachingEnabled()
  {
    return true;
  }
  
  @Override
  public final String getCompiledStatementQuery()
  {
    // This is the same as the insert query because there is no auto-increment id to leave out.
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
