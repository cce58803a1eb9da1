/*
 * Carries one LockState value, set once at construction and then only readable through its getter.
 */
package com.quavilor.android.model;

import com.quavilor.android.model.types.LockState;

public class ChangeLockStateEvent {
    private LockState mLockState;

    public ChangeLockStateEvent(LockState lockState) {
        mLockState = lockState;
    }

    public LockState getLockState() {
        return mLockState;
    }
}
