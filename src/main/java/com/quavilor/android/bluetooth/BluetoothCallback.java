package com.quavilor.android.bluetooth;

import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockState;

public abstract class BluetoothCallback {

    public void onReady() {}

    public abstract void onLockLoaded(Lock lock);
    public abstract void onStateChanged(LockState lockState, String uuid);
    public abstract void onStateFailed(LockState lockState, String uuid);
    public abstract void onTimeout();
    public abstract void onConnected();
    public abstract void onDisconnected();
}
