package com.quavilor.android.bluetooth.sense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps track of RSSI values for four scans in the past. This is
 * used when Proximity Sense is enabled.
 * 
 * 
 */
public class ProximityTracker {

	private HashMap<String, List<Integer>> rssiHistory;
	
	public ProximityTracker() {
		rssiHistory = new HashMap<String, List<Integer>>();
	}
	
	/**
	 * @param lockId String
	 * @param rssi RSSI value of sensing event
	 */
	public void recordRssi(String lockId, int rssi) {
		// Keeps at most the four newest readings per lock, dropping the oldest first.
		List<Integer> values = rssiHistory.get(lockId);
		if (values == null) {
			values = new ArrayList<Integer>();
		}
		
		if (values.size() >= 4) {
			values.remove(0);
		}
		
		values.add(rssi);
		
		rssiHistory.put(lockId, values);
	}
	
	/**
	 * @param lockId String
	 * @return true if RSSI history shows the phone is nearby
	 */
	public boolean isNearby(String lockId) {
		List<Integer> values = rssiHistory.get(lockId);
		if (values == null) return false;
		
		// A reading of -80 dBm or stronger is enough on its own. Otherwise a full four-reading
		// history must show a net rise of at least 5.
		if (values.get(values.size() - 1) >= -80) {
			return true;
		} else {
			///RSSI history not complete yet
			if (values.size() < 4) return false;
			
			int delta = sumRssiDelta(values);
			if (delta >= 5) {
				///Moving closer to lock at a fast rate
				///Only true when RSSI history is complete (4 values)
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * The differences telescope to last minus first. For example, -90, -88, -87, -85 gives 5.
	 */
	private int sumRssiDelta(List<Integer> values) {
		if (values.size() < 2) return 0;
		int total = 0;
		for (int i = 1; i < values.size(); i++) {
			total += values.get(i) - values.get(i - 1);
		}
		return total;
	}
}
