/*
 * Drives a Sense attempt for one or more locks. A scan finds a lock, the controller connects and
 * authenticates, a lock command is built for the current mode, and the state callbacks decide what
 * to report and notify. The int mode set when scanning starts steers onAuthenticated,
 * onInitialLockState and onLockStateChanged, so startScan or startScanFor must run before the
 * callbacks arrive. One main-looper Handler holds the scan timeout, the 20 s listener timeout and
 * the 8 s failure report, and several paths clear all of them at once. Per-lock scan timestamps
 * kept in SenseTimestamps make a lock stale 20 minutes after its scan started, and a stale lock
 * ends the attempt.
 */
package com.quavilor.android.bluetooth.sense;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.bluetooth.BluetoothCallback;
import com.quavilor.android.bluetooth.LockBluetoothController;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.NotificationHelper;
import com.quavilor.android.other.NotificationIds;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.ByteEncoder;
import com.quavilor.android.other.helpers.DebugFlags;
import com.quavilor.android.other.helpers.GeofenceAnalytics;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.other.helpers.GeofenceEventPrefs;
import com.quavilor.android.retrofit.QuavilorClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Use this class to manage Sense behavior.
 * 
 *
 */
public class SenseConnection extends BluetoothCallback implements LockBluetoothController.LockFoundListener {
	
	private Context context;
	
	private SenseListener listener;
	private LockBluetoothController scanner;
	// 1: unlock, 2: toggle the current state, 3: reach the target state for the listener
	private int mode;
	private List<Lock> locks;
	/**
	 * Set by onInitialLockState. onLockStateChanged treats a state equal to it as no change yet.
	 */
	private LockState lastReportedState;
	/**
	 * Only used in mode 2. onInitialLockState sets it to the opposite of the reported state, and it
	 * stays null until the first update arrives.
	 */
	private LockState toggleTarget;
	/**
	 * Target for mode 3. startScanFor sets it, and it is compared in onInitialLockState and passed
	 * to buildLockCommand.
	 */
	private LockState lockTarget;
	private String senseMode;
	private Handler handler;
	private SenseTimestamps timestamps;
	/**
	 * Holds the last four RSSI values per lock id, in memory for this instance only. It is fed
	 * only in Proximity mode with eager mode off.
	 */
	private ProximityTracker proximityTracker;
	
	/**
	 * Built once and reused, so cancelFailureReport can remove its pending posts by identity.
	 */
	private Runnable failureRunnable;
	
	/**
	 * Built in onAuthenticated, then encoded as the proof sent with the state report.
	 */
	private byte[] lockCommand;
	
	/**
	 * @param context Context
	 * @param lock Lock
	 * @param listener SenseListener
	 */
	public SenseConnection(Context context, Lock lock, SenseListener listener) {
		this.locks = new ArrayList<Lock>();
		this.locks.add(lock);
		this.listener = listener;
		this.context = context;
		init();
	}

	/**
	 * @param context Context
	 * @param lock Lock
	 */
	public SenseConnection(Context context, Lock lock) {
		// With no listener, onTimeout falls back to the timed-out notification and mode 3 state
		// changes are not delivered to anyone.
		this.locks = new ArrayList<Lock>();
		this.locks.add(lock);
		this.context = context;
		init();
	}
	
	/**
	 * @param context Context
	 * @param locks List of locks
	 */
	public SenseConnection(Context context, List<Lock> locks) {
		// The list is kept as given, not copied. The scans, the timestamps and allLocksStale all
		// iterate this same list.
		this.locks = locks;
		this.context = context;
		init();
	}
	
	private void init() {
		// The scanner exists only when BLE is supported. The scan, stop and connect paths call it
		// directly, so they require that support.
		if (BluetoothSupport.isBluetoothLeSupported(context)) {
			scanner = new LockBluetoothController(this.context);
			scanner.setListener(this);
		}
		proximityTracker = new ProximityTracker();
		timestamps = new SenseTimestamps(context);
	}
	
	/**
	 * Starts scanning based on the parameters given.
	 * 
	 * @param mode the scanning mode
	 * @param timeout the timeout to use (in ms)
	 */
	public void startScan(int mode, String senseMode, int timeout) {
		// Stamps every lock with the current time before scanning, so isStale measures from the
		// start of this scan.
		recordScanTimestamps();
		this.mode = mode;
		this.senseMode = senseMode;
		scanner.scanForLocks(locks, this, timeout);
        if (isConnectionLogging())
            NotificationHelper.showNotificationWithIntent(context, 1321, "Connection Log", "Scan started", null);
		// Posts a stop on the shared handler after the same timeout. onLockFound clears it when a
		// lock turns up first.
		scheduleScanTimeout(timeout);
	}

	private void scheduleScanTimeout(int timeout) {
		if (this.handler == null) {
			// On the main looper, which runs whatever thread starts the scan; a looper prepared on
			// a background thread would never run.
			this.handler = new Handler(Looper.getMainLooper());
		}
		
		this.handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scanner.stopScan(true);
                if (isConnectionLogging())
                    NotificationHelper.showNotificationWithIntent(context, 1321, "Connection Log", "Scan timed out", null);
			}
		}, timeout);
	}
	
	private boolean isConnectionLogging() {
		return getBooleanPref("sense_connection_logging");
	}
	
	/**
	 * Reads the shared "quavilor.android.sense" file, not the per-user files, and defaults to
	 * false.
	 */
	private boolean getBooleanPref(String key) {
		SharedPreferences prefs = context.getSharedPreferences("quavilor.android.sense", Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
	
	/**
	 * @param lockState LockState
	 * @param timeout the timeout to use (in ms)
	 */
	public void startScanFor(LockState lockState, int timeout) {
		recordScanTimestamps();
		// The 20 s listener timeout does not depend on the timeout argument, which goes only to
		// the scanner. Unlike startScan, no scan-stop timer is posted here.
		scheduleListenerTimeout();
		mode = 3;
		lockTarget = lockState;
		scanner.scanForLocks(locks, this, timeout);
        if (isConnectionLogging())
            NotificationHelper.showNotificationWithIntent(context, 1321, "Connection Log", "Scan started", null);
	}
	
	private void recordScanTimestamps() {
		for (Lock lock: locks) {
			String lockId = lock.getId();
			this.timestamps.setLastTimestamp(lockId, System.currentTimeMillis());
		}
	}
	
	private void scheduleListenerTimeout() {
		if (this.handler == null) {
			this.handler = new Handler(Looper.getMainLooper());
		}
		
		this.handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null)
					listener.onListenerTimeout();
			}
		}, 20000);
	}
	
	public void stopScan() {
		scanner.disconnect();
	}

	@Override
	public void onLockFound(Lock lock, int rssi) {
		//first check the timestamps. if the timestamp is older than 20 min, then it's stale
		if (isStale(lock.getId())) {
			// A missing timestamp reads as 0, so a lock never stamped is stale, and the attempt
			// ends by disconnecting.
			stopScan();
			return;
		}
		
		// In Proximity mode without eager mode, the RSSI is recorded and isNearby decides only
		// whether the connection is tracked. Both branches then connect the same way, and mode 3
		// is never tracked.
		if (senseMode != null && senseMode.equals("Proximity") && !isEagerMode()) {
			proximityTracker.recordRssi(lock.getId(), rssi);
			if (proximityTracker.isNearby(lock.getId()) && mode != 3)
				GeofenceAnalytics.trackConnected(lock.getId());
			// This removes the scan timeout, the listener timeout and any failure report alike,
			// because all of them share this handler.
			this.handler.removeCallbacksAndMessages(null);
			scanner.stopScan(true);
			scanner.connect(lock, false, false);
		} else {
			if (mode != 3)
				GeofenceAnalytics.trackConnected(lock.getId());
			this.handler.removeCallbacksAndMessages(null);
			scanner.stopScan(true);
			scanner.connect(lock, false, false);
		}
	}
	
	private boolean isEagerMode() {
		SharedPreferences prefs =
		 		context.getSharedPreferences("quavilor.android.sense", Context.MODE_PRIVATE);
		return prefs.getBoolean("eager_mode", false);
	}
	
	/**
	 * Any single fresh lock makes this false, and a null list is also false. An empty list passes
	 * the loop untouched and returns true.
	 */
	private boolean allLocksStale() {
		if (this.locks == null) return false;
		for (Lock lock: locks) {
			String id = lock.getId();
			if (!isStale(id)) return false;
		}
		return true;
	}
	
	private boolean isStale(String id) {
		// Example: a scan stamped at 1,000,000 ms makes the lock stale once the clock passes
		// 2,200,000 ms.
		long last = this.timestamps.getLastTimestamp(id);
		return System.currentTimeMillis() > last + 1200000; //1200000 = 20 min
	}

	@Override
	public void onConnected() {
        if (isConnectionLogging())
            NotificationHelper.showNotificationWithIntent(context, 1321, "Connection Log", "Connected", null);
	}

	@Override
	public void onAuthenticated(Lock lock) {
		Log.i("Bluetooth", "Connection with Quavilor established");

		//first check timestamp. if it has been 20 min, disconnect
		if (isStale(lock.getId())) {
			stopScan();
			return;
		}
        if (isConnectionLogging())
            NotificationHelper.showNotificationWithIntent(context, 1321, "Connection Log", "Authenticated", null);
		
		// With no signed-in user uuid no command is built, and lockCommand keeps whatever value it
		// had before.
		String uuid = SessionManager.getUserUuid();
		if (uuid != null) {
			if (senseMode != null && senseMode.equals("Proximity")) {
				// In Proximity mode, a lock marked as manually modified ends the attempt before
				// any command is built.
				GeofenceEventPrefs prefs = new GeofenceEventPrefs(context, uuid);
				if (prefs.isManuallyModified(lock.getId())) {
					stopScan();
					return;
				}
			}
			
			if (mode == 2) {
				// Relies on onInitialLockState having set toggleTarget first; before that it passes
				// null.
				lockCommand = scanner.buildLockCommand(toggleTarget);
			} else if (mode == 1) {
				lockCommand = scanner.buildLockCommand(LockState.UNLOCK);
			} else if (mode == 3) {
				// Mode 3 builds its command for the target given to startScanFor.
				lockCommand = scanner.buildLockCommand(lockTarget);
			}
		}
	}

	@Override
	public void onLockStateChanged(LockState lockState, String lockId) {
		//a state equal to the last reported one means nothing has changed yet
		if (lockState == lastReportedState) {
			// An unchanged state starts the 8 s failure report instead of finishing. A later,
			// different state cancels every pending post of it.
			scheduleFailureReport(lockId);
			return;
		}
		
		// The order is: cancel the failure report, disconnect, then send the new state to the
		// server with the command built at authentication.
		cancelFailureReport();
		
		stopScan();
		
		reportState(lockId, lockState);
		
		String message;
		
		// Mode 1 logs success analytics for any changed state, but words the message by whether
		// that state is UNLOCK.
		if (mode == 1) {
            if (!DebugFlags.isEnabled()) {
                Answers.getInstance().logCustom(new CustomEvent("Sense Success").putCustomAttribute("Sense mode",
                        senseMode == null ? "Disabled" : senseMode));
            }
			
			if (lockState == LockState.UNLOCK) {
				message = context.getString(R.string.notification_message_unlock_success);
			} else {
				message = context.getString(R.string.notification_message_unlock_failed);
		    }
		} else if (mode == 2) {
			if (lockState == LockState.UNLOCK) {
				message = context.getString(R.string.notification_message_unlock_success);
			} else {
				message = context.getString(R.string.notification_message_lock_success);
			}
		} else {
			// Mode 3, and any mode other than 1 or 2, clears the pending timers and hands the
			// state to the listener, with no notification.
			if (listener != null) {
				this.handler.removeCallbacksAndMessages(null);
				listener.onStateChanged(lockState);
			}
			return;
		}
		
		stopScan();
		
		// The notification appears only in Proximity mode or when debug flags are on; other sense
		// modes finish without one.
		if ((senseMode != null && senseMode.equals("Proximity"))
				|| DebugFlags.isEnabled()) {
			int id = NotificationIds.getNotificationId(lockId, NotificationIds.NotificationType.SENSE_RESPONSE);
			NotificationHelper.showNotification(context, id,
					context.getString(R.string.notification_title_sense), message, lockId);	
		}
	}

	/**
	 * Fire-and-forget: the report is skipped when offline or when there is no client, and the
	 * server's reply is ignored either way.
	 */
	private void reportState(String lockId, LockState lockState) {
		if (NetworkUtils.isNetworkAvailable()) {
	    	QuavilorClient client = QuavilorApplication.getClient();
	        
			if (client == null) return;
    	
			String token = SessionManager.getAccessToken();
        	String proof = ByteEncoder.encode(this.lockCommand);
        	
        	Call<Lock> call = client.stateChanged(lockId, lockState.toString(), token, proof);
        	call.enqueue(new Callback<Lock>() {

				@Override
				public void onFailure(Call<Lock> call, Throwable t) {
					//Don't care if this fails
				}

				@Override
				public void onResponse(Call<Lock> call, Response<Lock> response) {
					//Don't care about a successful attempt either
				}
			});
		}
	}
	
	/**
	 * Starts a timed, deferred failure report
	 * 
	 * If the failure report is not explicitly cancelled by a successful report or timeout,
	 * then the failure report will occur.
	 * 
	 * Must be explicitly cancelled (called via cancelFailureReport()) if another
	 * report is received indicating some alternative status
	 * @param lockId id of the lock the report is for
	 */
	public void scheduleFailureReport(final String lockId) {
		if (handler == null) {
			this.handler = new Handler(Looper.getMainLooper());
		}
		
		// Built only on the first call, so it keeps the lockId from that call, and later calls
		// reuse it.
		if (failureRunnable == null) {
			failureRunnable = new Runnable() {
				
				@Override
				public void run() {
					// Only mode 1 reports the failure, and not while debug flags are on. In other
					// modes the runnable does nothing.
					if (mode == 1 && !DebugFlags.isEnabled()){
						Answers.getInstance().logCustom(new CustomEvent("Sense Failed").putCustomAttribute("Sense mode",
	    					senseMode == null ? "Disabled" : senseMode));

						int id = NotificationIds.getNotificationId(lockId, NotificationIds.NotificationType.SENSE_RESPONSE);
						NotificationHelper.showNotification(context, id,
								context.getString(R.string.notification_title_sense),
								context.getString(R.string.notification_message_unlock_failed), lockId);
					}
				}
			};
		}
		
		handler.postDelayed(failureRunnable, 8000);
	}

	/**
	 * Removes every pending post of the runnable. With no handler or runnable yet, there is
	 * nothing to cancel.
	 */
	private void cancelFailureReport() {
		if (this.handler != null && this.failureRunnable != null) {
			handler.removeCallbacks(this.failureRunnable);
		}
	}
	
	@Override
	public void onInitialLockState(LockState lockState, String lockId) {
		// Stored first so onLockStateChanged can tell a real change from a repeat of this state.
		lastReportedState = lockState;
		
		// Mode 1 stops at once with an already-unlocked notice when the lock reports UNLOCK.
		// Otherwise it waits for a state change.
		if (mode == 1) {
			if (lockState == LockState.UNLOCK) {
				stopScan();
				int id = NotificationIds.getNotificationId(lockId, NotificationIds.NotificationType.SENSE_RESPONSE);
				NotificationHelper.showNotification(context, id, context.getString(R.string.notification_title_sense),
						context.getString(R.string.notification_message_already_unlocked), lockId);
			}
		} else if (mode == 2) {
			// Any initial state other than UNLOCK, such as LOCK, makes the target UNLOCK.
			toggleTarget = lockState == LockState.UNLOCK ? LockState.LOCK : LockState.UNLOCK;
		} else if (mode == 3) {
			//target state may have already been reached
			//check current state vs target
			if (lockState == lockTarget) {
				// The target is already met, so the attempt ends and the listener gets the state
				// without any command taking effect.
				stopScan();
				if (this.handler != null)
					this.handler.removeCallbacksAndMessages(null);
				if (listener != null)
					listener.onStateChanged(lockState);
			}
		}
	}

	@Override
	public void onTimeout() {
		///Remove all scheduled tasks
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		
		if (listener != null) {
			listener.onTimeout();
		} else if (!allLocksStale()) { //skipped when a listener handles it or all locks are stale
			// With a null lock list allLocksStale is false, so the notice still shows.
			int id = NotificationIds.getNotificationId(null, NotificationIds.NotificationType.SENSE_RESPONSE);
			NotificationHelper.showNotificationWithIntent(context, id,
					context.getString(R.string.notification_title_sense),
					context.getString(R.string.notification_message_unlock_timed_out), null);
			if (!DebugFlags.isEnabled()) {
				Answers.getInstance().logCustom(new CustomEvent("Sense Timed Out").putCustomAttribute("Sense mode",
					senseMode == null ? "Disabled" : senseMode));
			}
		}
	}
	
	@Override
	public void onDisconnected() {}

	/**
	 * onStateChanged carries mode 3 results, onListenerTimeout fires from the 20 s timer of
	 * startScanFor, and onTimeout takes the place of the timeout notification.
	 */
	public interface SenseListener {
		public void onStateChanged(LockState lockState);
		public void onListenerTimeout();
		public void onTimeout();
	}
	
	public interface ScanCallback {
		public void onScanComplete();
	}
	
	/**
	 * Scans the instance's lock list with its own listener, so none of the mode, staleness or
	 * connect logic runs. Each found lock calls the callback and posts a stop to the main handler.
	 */
	public void startScanWithCallback(Lock lock, int timeout, final ScanCallback callback) {
		this.scanner.scanForLocks(this.locks, new LockBluetoothController.LockFoundListener() {
			
			@Override
			public void onLockFound(Lock lock, int rssi) {
				callback.onScanComplete();
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						SenseConnection.this.scanner.stopScan(true);
					}
				});
			}
		}, timeout);
	}
}
