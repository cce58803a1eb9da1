/*
 * Persists, per lock id, the time a Sense scan last started, in a preferences file named for the
 * signed-in user's uuid. SenseConnection compares that time with the clock to judge staleness.
 */
package com.quavilor.android.bluetooth.sense;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavilor.android.other.SessionManager;

public class SenseTimestamps {

	private final SharedPreferences prefs;
	
	public SenseTimestamps(Context context) {
		// A null uuid becomes the text "null" in the file name, so every signed-out use shares one
		// file.
		String userUuid = SessionManager.getUserUuid();
		this.prefs = context.getSharedPreferences(prefsName(userUuid),
						Context.MODE_PRIVATE);
	}
	
	private String prefsName(String userUuid) {
		return "sense_shared_preferences" + userUuid;
	}
	
	private String joinKey(String key, String id) {
		return key + id;
	}
	
	public long getLastTimestamp(String lockId) {
		// A lock never stamped returns 0, which SenseConnection.isStale treats as stale.
		return prefs.getLong(joinKey("last_timestamp", lockId), 0);
	}
	
	public void setLastTimestamp(String lockId, long time) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(joinKey("last_timestamp", lockId), time);
		edit.apply();
	}
	
}
