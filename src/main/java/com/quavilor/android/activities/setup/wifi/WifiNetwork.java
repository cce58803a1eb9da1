/*
 * Holds the name and hardware address of one Wi-Fi network, taken from either a scan result or the
 * current connection. It compares loosely against strings and the other network types.
 */
package com.quavilor.android.activities.setup.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.quavilor.android.other.StringUtils;

public class WifiNetwork {

  public String ssid;
  public String bssid;

  private WifiNetwork(String ssid, String bssid) {
    this.ssid = ssid;
    this.bssid = bssid;

    if (this.ssid != null) {
      // WifiInfo.getSSID returns the name wrapped in double quotes when it decodes as UTF-8, so
      // stripping all quotes lets the current network match a scan result by name.
      this.ssid = this.ssid.replaceAll("\"", "");
    }
  }

  public WifiNetwork(ScanResult result) {
    this(result.SSID, result.BSSID);
  }

  public WifiNetwork(WifiInfo info) {
    this(info.getSSID(), info.getBSSID());
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof String) {
      return StringUtils.equals(bssid, (String) o) || StringUtils.equals(ssid, (String) o);
    }
    if (o instanceof WifiNetwork) {
      WifiNetwork other = (WifiNetwork) o;
      // Two networks match when either value of this one equals the other's bssid or the other's
      // ssid. For example, two access points with different BSSIDs but the same SSID are equal.
      return equals(other.bssid) || equals(other.ssid);
    }
    if (o instanceof ScanResult) {
      ScanResult other = (ScanResult) o;
      return equals(other.BSSID) || equals(other.SSID);
    }
    if (o instanceof WifiInfo) {
      WifiInfo other = (WifiInfo) o;
      return equals(other.getBSSID()) || equals(other.getSSID());
    }
    return super.equals(o);
  }

  @Override
  public String toString() {
    return String.format("WifiNetwork {SSID: '%s', BSSID: '%s'}", ssid, bssid);
  }
}
