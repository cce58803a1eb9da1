/*
 * Stores per-user geofence and notification settings in one private SharedPreferences file, and
 * builds every key from an optional prefix, a dash and a fixed name. A geofence is spread over
 * seven keys under one prefix. putGeofence writes them and removeGeofence clears them. getGeofence
 * reads them back and returns a GeofenceConfig only when all seven are present. Lock reminders
 * reuse those geofence methods under a prefix of "lock_reminder" plus the lock id, and each
 * notification setting is a single int under its own fixed name. Each write goes through an editor
 * committed with apply, so the change is in memory at once and reaches disk asynchronously.
 */
package com.quavilor.android.bluetooth.sense;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavilor.android.R;

/**
 * This class is to be used exclusively by Quavilor Sense's geofencing
 * feature, and not for Geofencing in general.
 * 
 */
public class GeofencePrefs {
	
	private SharedPreferences prefs;
	private Intent intent;
	
	/**
	 * The file is named by the user's e-mail, a dash and a string resource. With a null Context,
	 * prefs stays null and every accessor then throws.
	 */
	public GeofencePrefs(String userEmail, Context context, Intent intent) {
		prefs = (context != null) ? context.getSharedPreferences(userEmail + "-" + 
        		context.getString(R.string.sense_preferences_file_key), Context.MODE_PRIVATE) : null;
		this.intent = intent;
	}
	
	/**
	 * Only Integer, String and Boolean values are written, each with the matching typed putter. A
	 * null value or any other type adds nothing, but apply still runs on the empty editor.
	 */
	public <V> void putValue(String prefix, String key, V value) {
		SharedPreferences.Editor edit = prefs.edit();
		if (integerType().isInstance(value)) {
			Integer i = integerType().cast(value);
			edit.putInt(keyFor(prefix, key), i);
		} else if (stringType().isInstance(value)) {
			String s = stringType().cast(value);
			edit.putString(keyFor(prefix, key), s);
		} else if (booleanType().isInstance(value)) {
			Boolean b = booleanType().cast(value);
			edit.putBoolean(keyFor(prefix, key), b);
		}
        edit.apply();
	}
	
	/**
	 * Reads by the requested class and uses a fixed default when the key is absent: null for
	 * String, -1 for Integer and false for Boolean. Any other class returns null without reading.
	 * Reading a key with a different type than it was written with makes SharedPreferences throw
	 * ClassCastException.
	 */
	public <V> V getValue(String prefix, String key, Class<V> clazz) {
		if (stringType().equals(clazz)) {
			String value = prefs.getString(keyFor(prefix, key), null);
			return clazz.cast(value);
		} else if (integerType().equals(clazz)) {
			// The int is boxed before the cast, so a missing Integer key comes back as -1, not
			// null.
			int value = prefs.getInt(keyFor(prefix, key), -1);
			return clazz.cast(value);
		} else if (booleanType().equals(clazz)) {
			boolean value = prefs.getBoolean(keyFor(prefix, key), false);
			return clazz.cast(value);
		} else {
			return null;
		}
	}
	
	/**
	 * A null prefix gives the bare key. Otherwise the prefix is joined with a dash, so prefix
	 * "home" and key "radius" give "home-radius".
	 */
	private String keyFor(String prefix, String key) {
		return (prefix != null ?  prefix + "-" : "") + key;
	}
	
	private Class<String> stringType() {
		return String.class;
	}
	
	private Class<Integer> integerType() {
		return Integer.class;
	}
	
	private Class<Boolean> booleanType() {
		return Boolean.class;
	}
	
	/**
	 * Each field is read with a sentinel default: "NA" for the id and -999 for the numbers. The
	 * config is built only when no field equals its sentinel, so a partly written or removed
	 * geofence reads as null.
	 */
	public GeofenceConfig getGeofence(String key) {
		String geofenceId = prefs.getString(keyFor(key,
				"com.quavilor.android.geofence.KEY_GEOFENCE_ID"), "NA");
		// Latitude and longitude are stored as floats, so the doubles read back carry only float
		// precision.
		double latitude = prefs.getFloat(keyFor(key, 
				"com.quavilor.android.geofence.KEY_LATITUDE"), -999);
		double longitude = prefs.getFloat(keyFor(key,
				"com.quavilor.android.geofence.KEY_LONGITUDE"), -999);
		float radius = prefs.getFloat(keyFor(key,
				"com.quavilor.android.geofence.KEY_RADIUS"), -999);
		long expiration = prefs.getLong(keyFor(key, 
				"com.quavilor.android.geofence.KEY_EXPIRATION_DURATION"), -999);
		int transition = prefs.getInt(keyFor(key,
				"com.quavilor.android.geofence.KEY_TRANSITION_TYPE"), -999);
		int enabled = prefs.getInt(keyFor(key,
				"com.quavilor.android.geofence.KEY_ENABLED_STATUS"), -999);
		
		if (!geofenceId.equals("NA") && latitude != -999 &&
				longitude != -999 && radius != -999 && expiration != -999
				&& transition != -999 && enabled != -999) {
			return new GeofenceConfig(geofenceId, latitude, longitude, 
					radius, expiration, transition, enabled);
		} else {
			return null;
		}
	}
	
	/**
	 * All seven fields go into one editor, so a single apply commits them together. removeGeofence
	 * clears the same seven names under the same prefix.
	 */
	public void putGeofence(String key, GeofenceConfig geofence) {
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putString(keyFor(key,
				"com.quavilor.android.geofence.KEY_GEOFENCE_ID"), geofence.getGeofenceId());
		edit.putFloat(keyFor(key,
				"com.quavilor.android.geofence.KEY_LATITUDE"), (float) geofence.getLatitude());
		edit.putFloat(keyFor(key,
				"com.quavilor.android.geofence.KEY_LONGITUDE"), (float) geofence.getLongitude());
		edit.putFloat(keyFor(key,
				"com.quavilor.android.geofence.KEY_RADIUS"), geofence.getRadius());
		edit.putLong(keyFor(key,
				"com.quavilor.android.geofence.KEY_EXPIRATION_DURATION"), geofence.getExpirationDuration());
		edit.putInt(keyFor(key,
				"com.quavilor.android.geofence.KEY_TRANSITION_TYPE"), geofence.getTransitionType());
		edit.putInt(keyFor(key,
				"com.quavilor.android.geofence.KEY_ENABLED_STATUS"), geofence.getEnabledStatus());
		
        edit.apply();
	}
	
	public void removeGeofence(String key) {
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.remove(keyFor(key, "com.quavilor.android.geofence.KEY_GEOFENCE_ID"));
		edit.remove(keyFor(key, "com.quavilor.android.geofence.KEY_LATITUDE"));
		edit.remove(keyFor(key, "com.quavilor.android.geofence.KEY_LONGITUDE"));
		edit.remove(keyFor(key, "com.quavilor.android.geofence.KEY_RADIUS"));
		edit.remove(keyFor(key, "com.quavilor.android.geofence.KEY_EXPIRATION_DURATION"));
		edit.remove(keyFor(key, "com.quavilor.android.geofence.KEY_TRANSITION_TYPE"));
		edit.remove(keyFor(key, "com.quavilor.android.geofence.KEY_ENABLED_STATUS"));
		
        edit.apply();
	}
	
	/**
	 * Returns 2 when nothing has been stored. The lock notification getter shares that default,
	 * and the lock-users getter defaults to 3.
	 */
	public int getNotificationSetting(String key) {
		return prefs.getInt(keyFor(key, "com.quavilor.android.notification.KEY_NOTIFICATION"), 2);
	}
	
	public void putNotificationSetting(String key, int setting) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(keyFor(key, "com.quavilor.android.notification.KEY_NOTIFICATION"), setting);
		edit.apply();
	}
	
	public int getLockNotificationSetting(String key) {
		return prefs.getInt(keyFor(key, "com.quavilor.android.notification.LOCK_NOTIFICATION"), 2);
	}
	
	public void putLockNotificationSetting(String key, int setting) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(keyFor(key, "com.quavilor.android.notification.LOCK_NOTIFICATION"), setting);
		edit.apply();
	}
	
	public int getLockUsersNotificationSetting(String key) {
		return prefs.getInt(keyFor(key, "com.quavilor.android.notification.LOCK_USERS_NOTIFICATION"), 3);
	}
	
	public void putLockUsersNotificationSetting(String key, int setting) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(keyFor(key, "com.quavilor.android.notification.LOCK_USERS_NOTIFICATION"), setting);
		edit.apply();
	}
	
	/**
	 * Stored under its own key. The lock reminder geofence methods below neither read nor change
	 * it.
	 */
	public void putLockReminderEnabled(String lockId, boolean enabled) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(keyFor(lockId, "com.quavilor.android.notification.KEY_LOCK_REMINDER"), enabled);
        edit.apply();
	}
	
	/**
	 * "lock_reminder" is joined to the lock id with no separator, so lock "42" uses keys such as
	 * "lock_reminder42-com.quavilor.android.geofence.KEY_RADIUS".
	 */
	public GeofenceConfig getLockReminder(String lockId) {
		return getGeofence("lock_reminder" + lockId);
	}
	
	public void putLockReminder(String lockId, GeofenceConfig geofence) {
		putGeofence("lock_reminder" + lockId, geofence);
	}
	
	public void removeLockReminder(String lockId) {
		removeGeofence("lock_reminder" + lockId);
	}
}
