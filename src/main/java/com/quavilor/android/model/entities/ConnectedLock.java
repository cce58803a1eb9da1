package com.quavilor.android.model.entities;

import com.google.a.a.c;
import com.raizlabs.android.dbflow.f.b_2;

import java.util.Date;

/**
 * id carries none of the annotations the other fields have.
 * ConnectedLock_Adapter.updateAutoIncrement sets it from the row id.
 */
public class ConnectedLock
  extends b_2
{
  public Integer id;
  @c(a="paired")
  @com.google.a.a.a_2
  public Boolean paired;
  @c(a="ble_rssi")
  @com.google.a.a.a_2
  public Integer bleRssi;
  @c(a="last_connected")
  @com.google.a.a.a_2
  public Date lastConnected;
  
  public Integer getBleRssi()
  {
    return this.bleRssi;
  }
  
  public void setBleRssi(Integer bleRssi)
  {
    this.bleRssi = bleRssi;
  }
  
  /**
   * Treats a null value as false, so this getter cannot tell "unknown" from "unpaired". Read the
   * field to see that difference.
   */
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
