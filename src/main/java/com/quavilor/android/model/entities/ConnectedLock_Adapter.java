/*
 * Maps ConnectedLock objects to and from the ConnectedLock table for DBFlow, with an
 * auto-incremented integer id as both primary key and cache key. paired goes through FlowManager's
 * Boolean converter and lastConnected through a DateConverter taken from the holder at
 * construction, so both are stored as integers. The insert path binds only bleRssi, paired and
 * lastConnected and lets SQLite assign id. bindToStatement puts id in slot 1 and shifts the rest
 * by one for the four-column compiled query. Writes refresh the model cache after the base call,
 * and deletes clear it before.
 */
package com.quavilor.android.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader;
import com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Date;

public final class ConnectedLock_Adapter
  extends ModelAdapter<ConnectedLock>
{
  /**
   * Set once in the constructor and used for every Date read and write, so the holder's converter
   * for Date must be a DateConverter or the cast throws.
   */
  private final DateConverter dateConverter;
  
  public void bindToInsertValues(ContentValues values, Model model)
  {
    bindToInsertValues(values, (ConnectedLock)model);
  }
  
  public void bindToStatement(DatabaseStatement statement, Model model)
  {
    bindToStatement(statement, (ConnectedLock)model);
  }
  
  public ConnectedLock_Adapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, DatabaseDefinition databaseDefinition)
  {
    super(databaseDefinition);
    this.dateConverter = ((DateConverter)holder.getTypeConverterForClass(Date.class));
  }
  
  @Override
  public final Class<ConnectedLock> getModelClass()
  {
    return ConnectedLock.class;
  }
  
  @Override
  public final void updateAutoIncrement(ConnectedLock lock, Number number)
  {
    // Receives the generated row id, narrowed to int, so a new row id of 42 becomes Integer 42 in
    // lock.id.
    lock.id = Integer.valueOf(number.intValue());
  }
  
  @Override
  public final Number getAutoIncrementingId(ConnectedLock lock)
  {
    // Null until the lock has been inserted or loaded.
    return lock.id;
  }
  
  @Override
  public final com.raizlabs.android.dbflow.sql.language.property.IProperty[] getAllColumnProperties()
  {
    return ConnectedLock_Table.getAllColumnProperties();
  }
  
  @Override
  public final com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader createSingleModelLoader()
  {
    return new com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader<>(getModelClass());
  }
  
  @Override
  public final com.raizlabs.android.dbflow.sql.queriable.ListModelLoader createListModelLoader()
  {
    return new SingleKeyCacheableListModelLoader<>(getModelClass());
  }
  
  @Override
  public final CacheableListModelSaver<ConnectedLock, ModelAdapter<ConnectedLock>> createListModelSaver()
  {
    return new CacheableListModelSaver<>(getModelSaver());
  }
  
  @Override
  public final Object getCachingColumnValueFromModel(ConnectedLock lock)
  {
    // Cache key is the id, so a lock that has not been inserted yet has a null key.
    return lock.id;
  }
  
  @Override
  public final Object getCachingColumnValueFromCursor(Cursor cursor)
  {
    // Reads the id by its unquoted column name and boxes it to match the Integer key from the
    // model.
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
  
  @Override
  public final void reloadRelationships(ConnectedLock lock, Cursor cursor) {}
  
  public final void bindToInsertValues(ContentValues values, ConnectedLock lock)
  {
    // id is left out so the database can assign it; each of the three columns is written, with
    // putNull for absent values.
    if (lock.bleRssi != null) {
      values.put(ConnectedLock_Table.bleRssi.getCursorKey(), lock.bleRssi);
    } else {
      values.putNull(ConnectedLock_Table.bleRssi.getCursorKey());
    }
    Integer pairedValue = null;
    if (lock.paired != null) {
      // The converter's database value is cast to Integer, and a null paired skips the converter
      // entirely, leaving pairedValue null.
      pairedValue = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(lock.paired);
    }
    if (pairedValue != null) {
      values.put(ConnectedLock_Table.paired.getCursorKey(), pairedValue);
    } else {
      values.putNull(ConnectedLock_Table.paired.getCursorKey());
    }
    Long lastConnectedValue = null;
    if (lock.lastConnected != null) {
      // The DateConverter turns the Date into a Long, which is stored in the INTEGER lastConnected
      // column.
      lastConnectedValue = this.dateConverter.getDBValue(lock.lastConnected);
    }
    if (lastConnectedValue != null) {
      values.put(ConnectedLock_Table.lastConnected.getCursorKey(), lastConnectedValue);
    } else {
      values.putNull(ConnectedLock_Table.lastConnected.getCursorKey());
    }
  }
  
  @Override
  public final void bindToContentValues(ContentValues values, ConnectedLock lock)
  {
    // Adds id ahead of the three insert columns so the content values cover all four; a null id is
    // written as NULL.
    if (lock.id != null) {
      values.put(ConnectedLock_Table.id.getCursorKey(), lock.id);
    } else {
      values.putNull(ConnectedLock_Table.id.getCursorKey());
    }
    bindToInsertValues(values, lock);
  }
  
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ConnectedLock lock, int offset)
  {
    if (lock.bleRssi != null) {
      // With offset 0 these three slots match the three placeholders of getInsertStatementQuery,
      // and with offset 1 they follow id in getCompiledStatementQuery.
      statement.bindLong(1 + offset, lock.bleRssi.intValue());
    } else {
      statement.bindNull(1 + offset);
    }
    Integer pairedValue = null;
    if (lock.paired != null) {
      pairedValue = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(lock.paired);
    }
    if (pairedValue != null) {
      statement.bindLong(2 + offset, pairedValue.intValue());
    } else {
      statement.bindNull(2 + offset);
    }
    Long lastConnectedValue = null;
    if (lock.lastConnected != null) {
      lastConnectedValue = this.dateConverter.getDBValue(lock.lastConnected);
    }
    if (lastConnectedValue != null) {
      // The converted Long is bound whole, not narrowed, unlike the Integer columns above.
      statement.bindLong(3 + offset, lastConnectedValue.longValue());
    } else {
      statement.bindNull(3 + offset);
    }
  }
  
  public final void bindToStatement(DatabaseStatement statement, ConnectedLock lock)
  {
    // the id takes the first slot, the other columns follow it
    if (lock.id != null) {
      statement.bindLong(1, lock.id.intValue());
    } else {
      // A NULL in the INTEGER PRIMARY KEY column makes SQLite pick the next id on insert.
      statement.bindNull(1);
    }
    // Offset 1 moves bleRssi, paired and lastConnected to slots 2, 3 and 4.
    bindToInsertStatement(statement, lock, 1);
  }
  
  @Override
  public final String getCreationQuery()
  {
    // paired and lastConnected are declared INTEGER because they are stored as converted values,
    // not as booleans or dates.
    return "CREATE TABLE IF NOT EXISTS `ConnectedLock`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`bleRssi` INTEGER,`paired` INTEGER,`lastConnected` INTEGER);";
  }
  
  @Override
  public final void loadFromCursor(Cursor cursor, ConnectedLock lock)
  {
    // Each column is found by name, so missing or NULL columns give null fields without calling a
    // converter.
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
      // The stored int goes back through the same Boolean converter used when writing.
      lock.paired = (Boolean)FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(pairedIndex));
    } else {
      lock.paired = null;
    }
    int lastConnectedIndex = cursor.getColumnIndex("lastConnected");
    if ((lastConnectedIndex != -1) && (!cursor.isNull(lastConnectedIndex))) {
      // The column is read as a long and boxed before the DateConverter rebuilds the Date.
      lock.lastConnected = this.dateConverter.getModelValue(Long.valueOf(cursor.getLong(lastConnectedIndex)));
    } else {
      lock.lastConnected = null;
    }
  }
  
  @Override
  public final boolean exists(ConnectedLock lock, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    // A non-null id of 0 or below returns false with no query. A positive or null id runs a COUNT
    // on the id clause; for example, id 5 exists only if a row with id 5 is found.
    return (((lock.id != null) && (lock.id.intValue() > 0)) || (lock.id == null))
        && new Select(Method.count()).from(ConnectedLock.class)
        .where(getPrimaryConditionClause(lock)).count(wrapper) > 0L;
  }
  
  @Override
  public final ConditionGroup getPrimaryConditionClause(ConnectedLock lock)
  {
    ConditionGroup clause = ConditionGroup.clause();
    // A single equality on id, which exists and getPrimaryConditionClause callers use to match
    // exactly one row.
    clause.and(ConnectedLock_Table.id.eq(lock.id));
    return clause;
  }
  
  @Override
  public final void delete(ConnectedLock lock)
  {
    // The cache entry is removed first, keyed by id, and the row is deleted after it.
    getModelCache().removeModel(getCachingId(lock));
    super.delete(lock);
  }
  
  @Override
  public final void delete(ConnectedLock lock, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    getModelCache().removeModel(getCachingId(lock));
    super.delete(lock, wrapper);
  }
  
  @Override
  public final void save(ConnectedLock lock)
  {
    super.save(lock);
    getModelCache().addModel(getCachingId(lock), lock);
  }
  
  @Override
  public final void insert(ConnectedLock lock)
  {
    super.insert(lock);
    // The key is read after the base insert, when updateAutoIncrement may have filled in id, so a
    // new lock is cached under its id rather than under null.
    getModelCache().addModel(getCachingId(lock), lock);
  }
  
  @Override
  public final void update(ConnectedLock lock)
  {
    super.update(lock);
    getModelCache().addModel(getCachingId(lock), lock);
  }
  
  @Override
  public final void save(ConnectedLock lock, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    super.save(lock, wrapper);
    getModelCache().addModel(getCachingId(lock), lock);
  }
  
  @Override
  public final void insert(ConnectedLock lock, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    // Same as the one-argument insert, with the write going through the given wrapper before the
    // cache is updated.
    super.insert(lock, wrapper);
    getModelCache().addModel(getCachingId(lock), lock);
  }
  
  @Override
  public final void update(ConnectedLock lock, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper)
  {
    super.update(lock, wrapper);
    getModelCache().addModel(getCachingId(lock), lock);
  }
  
  @Override
  public final ConnectedLock newInstance()
  {
    return new ConnectedLock();
  }
  
  @Override
  public final com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName)
  {
    return ConnectedLock_Table.getProperty(columnName);
  }
  
  @Override
  public final com.raizlabs.android.dbflow.annotation.ConflictAction getUpdateOnConflictAction()
  {
    // REPLACE on both update and insert means a clash on id overwrites the existing row.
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
    return true;
  }
  
  @Override
  public final String getAutoIncrementingColumnName()
  {
    // Unquoted name of the generated column, which pairs with updateAutoIncrement and
    // getAutoIncrementingId.
    return "id";
  }
  
  @Override
  public final String getCompiledStatementQuery()
  {
    // Includes id for the bindToStatement path, where slot 1 carries the id.
    return "INSERT OR REPLACE INTO `ConnectedLock`(`id`,`bleRssi`,`paired`,`lastConnected`) VALUES (?,?,?,?)";
  }
  
  @Override
  public final String getInsertStatementQuery()
  {
    // Leaves out id so SQLite generates it; binds with bindToInsertStatement at offset 0.
    return "INSERT OR REPLACE INTO `ConnectedLock`(`bleRssi`,`paired`,`lastConnected`) VALUES (?,?,?)";
  }
  
  @Override
  public final String getTableName()
  {
    return "`ConnectedLock`";
  }
}
