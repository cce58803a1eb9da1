/*
 * Holds one static Property for each Bridge column, which the adapter uses as cursor keys and to
 * build WHERE conditions. It also resolves a column name to its Property. PROPERTY_CONVERTER and
 * the adapter's getProperty both go through the same name switch.
 */
package com.quavilor.android.model.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

public final class Bridge_Table
{
  /**
   * Lets a content provider turn a column name into its Property; an unknown name throws just as
   * getProperty does.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter()
  {
    public IProperty fromName(String columnName)
    {
      return Bridge_Table.getProperty(columnName);
    }
  };
  public static final Property<String> uuid = new Property<>(Bridge.class, "uuid");
  public static final Property<String> serialNumber = new Property<>(Bridge.class, "serialNumber");
  public static final Property<Integer> associatedWifiRssi = new Property<>(Bridge.class, "associatedWifiRssi");
  public static final Property<String> associatedWifiSsid = new Property<>(Bridge.class, "associatedWifiSsid");
  /**
   * Holds the referenced ConnectedLock id, not the lock itself; its Integer type matches
   * ConnectedLock.id.
   */
  public static final Property<Integer> connected_lock_id = new Property<>(Bridge.class, "connected_lock_id");
  
  public static final IProperty[] getAllColumnProperties()
  {
    // A new array is built on each call, so changing it touches nothing shared; its order matches
    // the CREATE TABLE column order.
    IProperty[] properties = new IProperty[5];
    properties[0] = uuid;
    properties[1] = serialNumber;
    properties[2] = associatedWifiRssi;
    properties[3] = associatedWifiSsid;
    properties[4] = connected_lock_id;
    return properties;
  }
  
  /**
   * Cases are back-quoted names, and columnName passes through QueryBuilder.quoteIfNeeded before
   * matching. An unknown name throws IllegalArgumentException rather than returning null.
   */
  public static com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName)
  {
    switch (QueryBuilder.quoteIfNeeded(columnName))
    {
    case "`uuid`": 
      return uuid;
    case "`serialNumber`": 
      return serialNumber;
    case "`associatedWifiRssi`": 
      return associatedWifiRssi;
    case "`associatedWifiSsid`": 
      return associatedWifiSsid;
    case "`connected_lock_id`": 
      return connected_lock_id;
    default: 
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
