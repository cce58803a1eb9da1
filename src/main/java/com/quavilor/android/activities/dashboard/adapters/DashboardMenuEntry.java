/*
 * One drawer row of one of three kinds: a screen link, a separator or a lock. The constructor
 * picks the kind, and the title and lock state are copied at that moment. Only the lock state can
 * change afterward.
 */
package com.quavilor.android.activities.dashboard.adapters;

import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockState;

/**
 * One row of the dashboard drawer. Type 0 opens getTargetActivity(), type 1 is a separator (type 2
 * is also skipped by the click handlers) and type 3 holds a lock.
 */
public class DashboardMenuEntry {
    private String title;
    private int iconRes;
    private int type;
    private Class<? extends android.app.Activity> targetActivity;
    private Lock lock;
    private LockState lockState;

    /**
     * A separator; its type keeps the click handlers from starting a null class.
     */
    public DashboardMenuEntry() {
        // The remaining fields stay null or 0, so a separator has no title, icon, target or lock.
        type = 1;
    }

    public DashboardMenuEntry(String title, int iconRes, int type, Class<? extends android.app.Activity> targetActivity) {
        this.title = title;
        this.iconRes = iconRes;
        this.type = type;
        this.targetActivity = targetActivity;
    }

    public DashboardMenuEntry(Lock lock) {
        this.lock = lock;
        // The name and state are copied now; later changes to the Lock do not reach this row
        // except through setLockState.
        this.title = lock.getName();
        this.lockState = lock.getState();
        type = 3;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }

    public Class<? extends android.app.Activity> getTargetActivity() {
        return targetActivity;
    }

    public Lock getLock() {
        return lock;
    }

    public LockState getLockState() {
        return lockState;
    }

    /**
     * Lets a lock row show a new state without rebuilding the entry; the adapter redraws it only
     * when its row is next redrawn.
     */
    public void setLockState(LockState lockState) {
        this.lockState = lockState;
    }
}
