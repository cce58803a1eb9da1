/*
 * Row and JSON model for a lock. Gson fills paired, ble_rssi and last_connected into the boxed
 * fields, while id has no Gson annotations and is set by the database adapter. Every field may be
 * null, and getPaired reports a null paired as false.
 */
package com.quavilor.android.model.entities;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

public class ConnectedLock
  extends BaseModel
{
  public Integer id;
  @SerializedName("paired")
  @com.google.gson.annotations.Expose
  public Boolean paired;
  @SerializedName("ble_rssi")
  @com.google.gson.annotations.Expose
  public Integer bleRssi;
  @SerializedName("last_connected")
  @com.google.gson.annotations.Expose
  public Date lastConnected;
  
  public Integer getBleRssi()
  {
    return this.bleRssi;
  }
  
  public void setBleRssi(Integer bleRssi)
  {
    this.bleRssi = bleRssi;
  }
  
  public boolean getPaired()
  {
    return this.paired == null ? false : this.paired.booleanValue();
  }
  
  public void setPaired(Boolean paired)
  {
    this.paired = paired;
  }
  
  public Date getLastConnected()
  {
    return this.lastConnected;
  }
  
  public void setLastConnected(Date lastConnected)
  {
    this.lastConnected = lastConnected;
  }
}
