/*
 * Immutable holder for a queued command: the wake time in epoch milliseconds, the LockState it
 * carries, and the lock and activity ids.
 */
package com.quavilor.android.other;

import com.quavilor.android.model.types.LockState;

/**
 * A lock command the server queued for a sleeping lock, to run at its next wake.
 */
public class SleepingCommand {
    private final long wakeTime;
    private final LockState state;
    public final String lockId;
    private final String activityId;

    public SleepingCommand(long wakeTime, LockState state, String lockId, String activityId) {
        this.wakeTime = wakeTime;
        this.state = state;
        this.lockId = lockId;
        this.activityId = activityId;
    }

    /** Milliseconds until the lock wakes; negative once it has. */
    public long getRemainingTime() {
        // E.g. a wake time of 10000 read at 7000 gives 3000; the value changes on every call.
        return wakeTime - System.currentTimeMillis();
    }

    public LockState getState() {
        return state;
    }

    public String getLockId() {
        return lockId;
    }

    public String getActivityId() {
        return activityId;
    }
}
