/*
 * Collects the values entered during lock setup in one Bundle, behind typed getters and chainable
 * setters, so the whole set can travel as a Parcelable between screens. Writing to a parcel writes
 * out the bundle, and CREATOR rebuilds an instance around the bundle it reads back. Absent keys
 * come back as null from the string and double getters.
 */
package com.quavilor.android.activities.setup.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavilor.android.model.types.LockModel;

public class LockSetupData implements Parcelable {

  // DATA KEYS
  private static final String NAME_KEY = "name";
  private static final String STREET_KEY = "street";
  private static final String SSID_KEY = "ssid";
  private static final String LONGITUDE_KEY = "longitude";
  private static final String LATITUDE_KEY = "latitude";
  private static final String LOCK_ID_KEY = "lock_id";
  private static final String LOCK_TYPE_KEY = "lock_type";
  private static final String SERIAL_NUMBER_KEY = "serial_number";
  private static final String WIFI_PASSWORD_KEY = "wifi_password";

  /**
   * Never null: both constructors end up storing a non-null bundle.
   */
  private Bundle bundle;

  public LockSetupData() {
    this(new Bundle());
  }

  /**
   * A null bundle, which Parcel.readBundle returns when a null bundle was written, is replaced
   * with an empty one so later gets and puts work.
   */
  public LockSetupData(Bundle data) {
    if (data == null) {
      data = new Bundle();
    }
    this.bundle = data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(bundle);
  }

  public static final Creator<LockSetupData> CREATOR = new Creator<LockSetupData>() {
    @Override
    public LockSetupData createFromParcel(Parcel source) {
      return readFromParcel(source);
    }

    @Override
    public LockSetupData[] newArray(int size) {
      return createArray(size);
    }

    public LockSetupData readFromParcel(Parcel in) {
      // The class loader is passed so the bundle can unmarshal its values.
      return new LockSetupData(in.readBundle(getClass().getClassLoader()));
    }

    public LockSetupData[] createArray(int size) {
      return new LockSetupData[size];
    }
  };

  protected String getString(String key) {
    return bundle.getString(key);
  }

  protected Double getDouble(String key) {
    // Bundle.getDouble alone would return 0.0 for a missing key; checking containsKey first lets
    // callers tell unset (null) from a real 0.0, such as a latitude of exactly zero.
    return bundle.containsKey(key) ? bundle.getDouble(key) : null;
  }

  /**
   * Setters return this so calls chain, e.g. new LockSetupData().setName(n).setStreet(s).
   */
  protected LockSetupData putString(String key, String value) {
    bundle.putString(key, value);
    return this;
  }

  protected LockSetupData putDouble(String key, Double value) {
    bundle.putDouble(key, value);
    return this;
  }

  protected LockSetupData putInt(String key, int value) {
    bundle.putInt(key, value);
    return this;
  }

  public String getName() {
    return getString(NAME_KEY);
  }

  public LockSetupData setName(String name) {
    return putString(NAME_KEY, name);
  }

  public String getStreet() {
    return getString(STREET_KEY);
  }

  public LockSetupData setStreet(String street) {
    return putString(STREET_KEY, street);
  }

  public String getSsid() {
    return getString(SSID_KEY);
  }

  public LockSetupData setSsid(String ssid) {
    return putString(SSID_KEY, ssid);
  }

  public Double getLongitude() {
    return getDouble(LONGITUDE_KEY);
  }

  public LockSetupData setLongitude(Double longitude) {
    return putDouble(LONGITUDE_KEY, longitude);
  }

  public Double getLatitude() {
    return getDouble(LATITUDE_KEY);
  }

  public LockSetupData setLatitude(Double latitude) {
    return putDouble(LATITUDE_KEY, latitude);
  }

  public LockModel getLockType() {
    // The lock type is stored as the enum's ordinal, so reordering the LockModel constants changes
    // what stored values mean; a missing key is read as -1 and passed on to fromOrdinal.
    return LockModel.fromOrdinal(bundle.getInt(LOCK_TYPE_KEY, -1));
  }

  public LockSetupData setLockType(LockModel lockType) {
    if (lockType != null) {
      return putInt(LOCK_TYPE_KEY, lockType.ordinal());
    }
    // A null type removes the key, so getLockType reads -1 again afterwards.
    bundle.remove(LOCK_TYPE_KEY);
    return this;
  }

  public String getSerialNumber() {
    return getString(SERIAL_NUMBER_KEY);
  }

  public LockSetupData setSerialNumber(String serialNumber) {
    return putString(SERIAL_NUMBER_KEY, serialNumber);
  }

  public String getLockId() {
    return getString(LOCK_ID_KEY);
  }

  public LockSetupData setLockId(String lockId) {
    return putString(LOCK_ID_KEY, lockId);
  }

  public String getWifiPassword() {
    return getString(WIFI_PASSWORD_KEY);
  }

  public LockSetupData setWifiPassword(String wifiPassword) {
    return putString(WIFI_PASSWORD_KEY, wifiPassword);
  }

  /**
   * Absent keys print as 'null'.
   */
  @Override
  public String toString() {
    // Fixed print order of the keys; serial_number must stay last, since it is the one printed
    // without a trailing divider.
    String[] DATA_KEYS = new String[] {
        NAME_KEY,
        STREET_KEY,
        SSID_KEY,
        WIFI_PASSWORD_KEY,
        LATITUDE_KEY,
        LONGITUDE_KEY,
        LOCK_TYPE_KEY,
        SERIAL_NUMBER_KEY
    };

    StringBuilder sb = new StringBuilder();
    for (String key : DATA_KEYS) {
      String value;
      String divider = key.equals(SERIAL_NUMBER_KEY) ? "" : ", ";
      if (key.equals(LATITUDE_KEY) || key.equals(LONGITUDE_KEY)) {
        // Coordinates and lock type go through their own getters because the bundle does not hold
        // them as strings.
        value = String.valueOf(getDouble(key));
      } else if (key.equals(LOCK_TYPE_KEY)) {
        value = String.valueOf(getLockType());
      } else {
        value = getString(key);
      }

      // Each entry prints as key: 'value' plus divider, so a name of Home gives "name: 'Home', "
      // and the last entry gives "serial_number: 'S1'"; the result is then wrapped as
      // LockSetupData<...>.
      sb.append(String.format("%s: '%s'%s", key, value, divider));
    }

    return String.format("%s<%s>", getClass().getSimpleName(), sb.toString());
  }

}
