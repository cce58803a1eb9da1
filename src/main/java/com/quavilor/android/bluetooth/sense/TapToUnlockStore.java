package com.quavilor.android.bluetooth.sense;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.SessionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Store to keep track of whether or not each lock has Tap to Unlock or Lock enabled.
 *
 */
public final class TapToUnlockStore {

	/**
	 * Tracks the given lockId by adding it to the current user's
	 * Tap to Unlock set.
	 * @param lockId lock's id
	 */
	public static void addLock(String lockId) {
		// The file is named by the current user's email. With no user, the name starts with
		// "null".
		User currentUser = User.getCurrentUser();
		String email = currentUser != null ?  currentUser.getEmail() : null;

    	Context context = QuavilorApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(
        		email + "-quavilor.android.sense", Context.MODE_PRIVATE);
    	
    	// The uuid and a dash prefix the key when a uuid is known. Otherwise the bare key is used.
    	String key = keyFor("com.quavilor.android.geofence.KEY_TAP_TO_UNLOCK", SessionManager.getUserUuid());
    	
    	// the set returned by getStringSet must not be modified, so work on a copy
    	Set<String> geofenceIds = new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
    	// This is a set, so adding an id that is already present changes nothing.
    	geofenceIds.add(lockId);
    	
    	// apply updates the in-memory values at once and writes to disk in the background.
    	prefs.edit().putStringSet(key, geofenceIds).apply();
	}
	
	/**
	 * Remove the tap to unlock status for the lock.
	 * @param lockId Lock ID
	 */
	public static void removeLock(String lockId) {
		User currentUser = User.getCurrentUser();
		String email = currentUser != null ?  currentUser.getEmail() : null;

    	Context context = QuavilorApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(
        		email + "-quavilor.android.sense", Context.MODE_PRIVATE);
    	
    	String key = keyFor("com.quavilor.android.geofence.KEY_TAP_TO_UNLOCK", SessionManager.getUserUuid());
    	
    	// the set returned by getStringSet must not be modified, so work on a copy
    	Set<String> geofenceIds = new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
    	// Removing an id that is not present leaves the set as it was.
    	geofenceIds.remove(lockId);
    	
    	prefs.edit().putStringSet(key, geofenceIds).apply();
	}
	
	/**
	 * @return true if the tap to unlock store is not empty
	 */
	public static boolean hasLocks() {
		// Reads the stored set on every call, so it sees changes from addLock and removeLock at
		// once.
		return !getLocks().isEmpty();
	}
	
	public static ArrayList<String> getLocks() {
		User currentUser = User.getCurrentUser();
		String email = currentUser != null ?  currentUser.getEmail() : null;
		
		Context context = QuavilorApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(
        		email + "-quavilor.android.sense", Context.MODE_PRIVATE);
    	
    	String key = keyFor("com.quavilor.android.geofence.KEY_TAP_TO_UNLOCK", SessionManager.getUserUuid());
    	
    	Set<String> ids = prefs.getStringSet(key, new HashSet<String>());
    	// Returns a copy, so callers cannot alter the set held by the preferences.
    	return new ArrayList<String>(ids);
	}
	
	private static String keyFor(String key, String userUuid) {
		return (userUuid != null ?  userUuid + "-" : "") + key;
	}
}
