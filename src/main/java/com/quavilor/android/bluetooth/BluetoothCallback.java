/*
 * Abstract base whose methods all have empty bodies, so a subclass that overrides none still
 * compiles and every unhandled event is silently ignored. Three events pass a LockState with the
 * lock id as a String, and onAuthenticated passes the Lock entity.
 */
package com.quavilor.android.bluetooth;

import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockState;

/**
 * Events of LockBluetoothController, in connection order; listeners override what they need.
 */
public abstract class BluetoothCallback {

    public void onReady() {}

    // The lock's advertisement matched; the GATT connection starts.
    public void onConnecting() {}
    // The link is up; the handshake runs.
    public void onConnected() {}
    public void onWaiting() {}
    // The state read right after the handshake, before onAuthenticated.
    public void onInitialLockState(LockState lockState, String lockId) {}
    public void onAuthenticated(Lock lock) {}
    public void onLockStateChanged(LockState lockState, String lockId) {}
    public void onStateFailed(LockState lockState, String lockId) {}
    // The scan of scanForLocks timed out.
    public void onTimeout() {}
    public void onDisconnected() {}
}
