package com.quavilor.android.model.entities;

import com.raizlabs.android.dbflow.d.a_2;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.a.a.c;
import com.raizlabs.android.dbflow.e.c_2;

/**
 * Column properties for Bridge. Each name string must equal the column name in the creation query.
 */
public final class Bridge_Table
{
  public static final a_2.a_3 PROPERTY_CONVERTER = new a_2.a_3()
  {
    public b_2 fromName(String columnName)
    {
      return Bridge_Table.getProperty(columnName);
    }
  };
  public static final c<String> uuid = new c<>(Bridge.class, "uuid");
  public static final c<String> serialNumber = new c<>(Bridge.class, "serialNumber");
  public static final c<Integer> associatedWifiRssi = new c<>(Bridge.class, "associatedWifiRssi");
  public static final c<String> associatedWifiSsid = new c<>(Bridge.class, "associatedWifiSsid");
  public static final c<Integer> connected_lock_id = new c<>(Bridge.class, "connected_lock_id");
  
  /**
   * The array order matches the column order of the insert and compiled queries.
   */
  public static final b_2[] getAllColumnProperties()
  {
    b_2[] properties = new b_2[5];
    properties[0] = uuid;
    properties[1] = serialNumber;
    properties[2] = associatedWifiRssi;
    properties[3] = associatedWifiSsid;
    properties[4] = connected_lock_id;
    return properties;
  }
  
  /**
   * Cases are back-quoted names, and columnName passes through c_2.c before matching. An unknown
   * name throws IllegalArgumentException rather than returning null.
   */
  public static com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName)
  {
    switch (c_2.c(columnName))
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
