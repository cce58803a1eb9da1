package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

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
import com.raizlabs.android.dbflow.f.h;
import com.raizlabs.android.dbflow.f.i;

import java.util.Date;

/**
 * Adapter for the `ConnectedLock` table. Rows are keyed and cached by an auto-increment integer
 * id.
 */
public final class ConnectedLock_Adapter
  extends i<ConnectedLock>
{
  private final c dateConverter;
  
  public void bindToInsertValues(ContentValues values, h model)
  {
    bindToInsertValues(values, (ConnectedLock)model);
  }
  
  public void bindToStatement(f statement, h model)
  {
    bindToStatement(statement, (ConnectedLock)model);
  }
  
  public ConnectedLock_Adapter(com.raizlabs.android.dbflow.config.c config, b_2 database)
  {
    super(database);
    // The Date converter turns lastConnected into a Long for the INTEGER column and back again.
    this.dateConverter = ((c)config.getTypeConverterForClass(Date.class));
  }
  
  @Override
  public final Class<ConnectedLock> getModelClass()
  {
    return ConnectedLock.class;
  }
  
  @Override
  public final void updateAutoIncrement(ConnectedLock lock, Number number)
  {
    // Narrows the row id to int. A row id of 2147483648 would become -2147483648.
    lock.id = Integer.valueOf(number.intValue());
  }
  
  @Override
  public final Number getAutoIncrementingId(ConnectedLock lock)
  {
    return lock.id;
  }
  
  @Override
  public final com.raizlabs.android.dbflow.e.a.a.b_2[] getAllColumnProperties()
  {
    return ConnectedLock_Table.getAllColumnProperties();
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
  public final a_2<ConnectedLock, i<ConnectedLock>> createListModelSaver()
  {
    return new a_2<>(getModelSaver());
  }
  
  @Override
  public final Object getCachingColumnValueFromModel(ConnectedLock lock)
  {
    return lock.id;
  }
  
  @Override
  public final Object getCachingColumnValueFromCursor(Cursor cursor)
  {
    // Boxed as Integer so it compares equal to the Integer key from
    // getCachingColumnValueFromModel.
    return Integer.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
  }
  
  @Override
  public final Object getCachingId(ConnectedLock lock)
  {
    return getCachingColumnValueFromModel(lock);
  }
  
  @Override
  public final String[] createCachingColumns()
  {
    return new String[] { "`id`" };
  }
  
  /**
   * This model has no relationships to reload.
   */
  @Override
  public final void reloadRelationships(ConnectedLock lock, Cursor cursor) {}
  
  /**
   * id is left out here so that an insert lets SQLite assign it. bindToContentValues adds id
   * before calling this.
   */
  public final void bindToInsertValues(ContentValues values, ConnectedLock lock)
  {
    if (lock.bleRssi != null) {
      values.put(ConnectedLock_Table.bleRssi.d(), lock.bleRssi);
    } else {
      values.putNull(ConnectedLock_Table.bleRssi.d());
    }
    Integer pairedValue = null;
    if (lock.paired != null) {
      // paired is stored through the Boolean type converter as an Integer. If the value is null,
      // or the converter returns null, the column is NULL.
      pairedValue = (Integer)FlowManager.f(Boolean.class).getDBValue(lock.paired);
    }
    if (pairedValue != null) {
      values.put(ConnectedLock_Table.paired.d(), pairedValue);
    } else {
      values.putNull(ConnectedLock_Table.paired.d());
    }
    Long lastConnectedValue = null;
    if (lock.lastConnected != null) {
      lastConnectedValue = this.dateConverter.getDBValue(lock.lastConnected);
    }
    if (lastConnectedValue != null) {
      values.put(ConnectedLock_Table.lastConnected.d(), lastConnectedValue);
    } else {
      values.putNull(ConnectedLock_Table.lastConnected.d());
    }
  }
  
  @Override
  public final void bindToContentValues(ContentValues values, ConnectedLock lock)
  {
    if (lock.id != null) {
      values.put(ConnectedLock_Table.id.d(), lock.id);
    } else {
      values.putNull(ConnectedLock_Table.id.d());
    }
    bindToInsertValues(values, lock);
  }
  
  /**
   * Slots are offset+1 to offset+3 for bleRssi, paired and lastConnected. Offset 0 fits the three
   * placeholders of getInsertStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(f statement, ConnectedLock lock, int offset)
  {
    if (lock.bleRssi != null) {
      statement.a(1 + offset, lock.bleRssi.intValue());
    } else {
      statement.a(1 + offset);
    }
    Integer pairedValue = null;
    if (lock.paired != null) {
      pairedValue = (Integer)FlowManager.f(Boolean.class).getDBValue(lock.paired);
    }
    if (pairedValue != null) {
      statement.a(2 + offset, pairedValue.intValue());
    } else {
      statement.a(2 + offset);
    }
    Long lastConnectedValue = null;
    if (lock.lastConnected != null) {
      lastConnectedValue = this.dateConverter.getDBValue(lock.lastConnected);
    }
    if (lastConnectedValue != null) {
      statement.a(3 + offset, lastConnectedValue.longValue());
    } else {
      statement.a(3 + offset);
    }
  }
  
  public final void bindToStatement(f statement, ConnectedLock lock)
  {
    // the id takes the first slot, the other columns follow it
    if (lock.id != null) {
      statement.a(1, lock.id.intValue());
    } else {
      statement.a(1);
    }
    // Offset 1 moves bleRssi, paired and lastConnected to slots 2, 3 and 4, matching the four
    // placeholders of getCompiledStatementQuery.
    bindToInsertStatement(statement, lock, 1);
  }
  
  @Override
  public final String getCreationQuery()
  {
    // id uses AUTOINCREMENT. paired and lastConnected are INTEGER because both are converted
    // before they are stored.
    return "CREATE TABLE IF NOT EXISTS `ConnectedLock`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`bleRssi` INTEGER,`paired` INTEGER,`lastConnected` INTEGER);";
  }
  
  @Override
  public final void loadFromCursor(Cursor cursor, ConnectedLock lock)
  {
    int idIndex = cursor.getColumnIndex("id");
    if ((idIndex != -1) && (!cursor.isNull(idIndex))) {
      lock.id = Integer.valueOf(cursor.getInt(idIndex));
    } else {
      lock.id = null;
    }
    int rssiIndex = cursor.getColumnIndex("bleRssi");
    if ((rssiIndex != -1) && (!cursor.isNull(rssiIndex))) {
      lock.bleRssi = Integer.valueOf(cursor.getInt(rssiIndex));
    } else {
      lock.bleRssi = null;
    }
    int pairedIndex = cursor.getColumnIndex("paired");
    if ((pairedIndex != -1) && (!cursor.isNull(pairedIndex))) {
      lock.paired = (Boolean)FlowManager.f(Boolean.class).getModelValue(cursor.getInt(pairedIndex));
    } else {
      lock.paired = null;
    }
    int lastConnectedIndex = cursor.getColumnIndex("lastConnected");
    if ((lastConnectedIndex != -1) && (!cursor.isNull(lastConnectedIndex))) {
      lock.lastConnected = this.dateConverter.getModelValue(Long.valueOf(cursor.getLong(lastConnectedIndex)));
    } else {
      lock.lastConnected = null;
    }
  }
  
  @Override
  public final boolean exists(ConnectedLock lock, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    // An id of 0 or below returns false without querying. A null id or a positive id runs the
    // count query.
    return (((lock.id != null) && (lock.id.intValue() > 0)) || (lock.id == null))
        && new p(k.a(new com.raizlabs.android.dbflow.e.a.a.b_2[0])).a(ConnectedLock.class)
        .a(new n[] { getPrimaryConditionClause(lock) }).a(wrapper) > 0L;
  }
  
  @Override
  public final e getPrimaryConditionClause(ConnectedLock lock)
  {
    e clause = e.i();
    clause.a(ConnectedLock_Table.id.b(lock.id));
    return clause;
  }
  
  @Override
  public final void delete(ConnectedLock lock)
  {
    // The cache entry is dropped first, so it is gone even if the delete throws.
    getModelCache().a(getCachingId(lock));
    super.delete(lock);
  }
  
  @Override
  public final void delete(ConnectedLock lock, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    getModelCache().a(getCachingId(lock));
    super.delete(lock, wrapper);
  }
  
  @Override
  public final void save(ConnectedLock lock)
  {
    // The cache key is read after the write returns, so it reflects any id set on lock during the
    // write.
    super.save(lock);
    getModelCache().a(getCachingId(lock), lock);
  }
  
  @Override
  public final void insert(ConnectedLock lock)
  {
    super.insert(lock);
    getModelCache().a(getCachingId(lock), lock);
  }
  
  @Override
  public final void update(ConnectedLock lock)
  {
    super.update(lock);
    getModelCache().a(getCachingId(lock), lock);
  }
  
  @Override
  public final void save(ConnectedLock lock, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    super.save(lock, wrapper);
    getModelCache().a(getCachingId(lock), lock);
  }
  
  @Override
  public final void insert(ConnectedLock lock, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    super.insert(lock, wrapper);
    getModelCache().a(getCachingId(lock), lock);
  }
  
  @Override
  public final void update(ConnectedLock lock, com.raizlabs.android.dbflow.f.b.g wrapper)
  {
    super.update(lock, wrapper);
    getModelCache().a(getCachingId(lock), lock);
  }
  
  @Override
  public final ConnectedLock newInstance()
  {
    return new ConnectedLock();
  }
  
  @Override
  public final com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName)
  {
    return ConnectedLock_Table.getProperty(columnName);
  }
  
  @Override
  public final com.raizlabs.android.dbflow.a.b_2 getUpdateOnConflictAction()
  {
    // REPLACE on an id conflict overwrites the whole row.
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
  public final String getAutoIncrementingColumnName()
  {
    return "id";
  }
  
  @Override
  public final String getCompiledStatementQuery()
  {
    // The compiled query includes id. The insert query below leaves it out so SQLite assigns a new
    // id.
    return "INSERT OR REPLACE INTO `ConnectedLock`(`id`,`bleRssi`,`paired`,`lastConnected`) VALUES (?,?,?,?)";
  }
  
  @Override
  public final String getInsertStatementQuery()
  {
    return "INSERT OR REPLACE INTO `ConnectedLock`(`bleRssi`,`paired`,`lastConnected`) VALUES (?,?,?)";
  }
  
  @Override
  public final String getTableName()
  {
    return "`ConnectedLock`";
  }
}
