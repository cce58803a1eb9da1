package com.quavilor.android.other.helpers;

import android.os.Looper;

import com.quavilor.android.model.QuavilorEncryptedDatabase;
import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Key_Table;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.SessionManager;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Mirrors the server's lock and key lists into the local database. Calls from the main thread run
 * on unordered plain threads, so two syncs can overlap.
 */
public class DatabaseSync {

    /**
     * Saves a list of locks and keys received from the API (on a separate thread
     * when called from the main thread) and deletes locks and keys that are not in this list.
     * @param locks List of locks to be saved.
     */
    public static void syncLocks(final List<Lock> locks) {
        // Off the main thread the work runs inline, blocking the caller until done.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncLocksNow(locks);
                }
            }).start();
        } else {
            syncLocksNow(locks);
        }
    }

    /**
     * Saves a list of locks and keys received from the API
     * and deletes locks and keys that are not in this list.
     * @param locks List of locks to be saved.
     */
    private static void syncLocksNow(List<Lock> locks) {
        // Delete removed locks
        boolean isExists;
        // First pass deletes each stored lock whose id is not in the received list, using a nested
        // scan of n×m comparisons. A null list, as below, counts as no locks.
        for (Lock localLock : Lock.getAllLocks()) {
            isExists = false;
            for (Lock lock : locks != null ? locks : new ArrayList<Lock>()) {
                if (localLock.getId().equals(lock.getId())) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                localLock.delete();
            }
        }

        // firstLock ends as the case-insensitive smallest name, with ties keeping the earlier
        // lock; "beta", "Alpha" picks "Alpha".
        Lock firstLock = null;
        List<String> newLockIds = new ArrayList<>();
        if (locks != null) {
            for (Lock lock : locks) {
                // Check if this lock is first in alphabetic order
                if (firstLock == null || firstLock.getName().compareToIgnoreCase(lock.getName()) > 0)
                    firstLock = lock;

                newLockIds.add(lock.getId());

                // For a lock not yet stored, the received lock stands in, so every key matches
                // itself and none is deleted.
                Lock existingLock = Lock.findById(lock.getId());
                if (existingLock == null)
                    existingLock = lock;

                // delete removed keys
                for (Key localKey : existingLock.getKeys()) {
                    isExists = false;
                    for (Key key : lock.getKeys()) {
                        if (localKey.getId().equals(key.getId())) {
                            isExists = true;
                            break;
                        }
                    }
                    if (!isExists) {
                        localKey.delete();
                    }
                }

                // update values on the existing keys and link to the lock
                for (Key key : lock.getKeys()) {
                    // Keys are linked to the received lock and saved before the lock itself.
                    key.setLock(lock);
                    key.save();
                    if (key.getUser() != null)
                        key.getUser().save();
                    if (key.getUser() != null && key.getUser().getId() != null
                            && key.getUser().getId().equals(SessionManager.getUserUuid())) {
                        // Only the signed-in user's key sets the priority request, skipping
                        // "unsupported"; a later matching key overwrites an earlier one.
                        if (key.getPendingRequest() != null && !key.getPendingRequest().equals("unsupported")) {
                            SensePrefs.setPriorityRequestId(key.getPendingRequest());
                        }
                    }
                }

                saveBridge(lock);
                lock.save();
            }
        }

        // make sure we have a current lock id and it is on the list of locks
        String currentId = SessionManager.getLockUuid();
        // Keeps the current lock if it survived the sync, else the first by name, or null when no
        // locks came back.
        if (currentId == null || !newLockIds.contains(currentId)) {
            currentId = firstLock != null ? firstLock.getId() : null;
        }
        SessionManager.setLockUuid(currentId);
    }

    /**
     * Saves Lock object received from the API on a separate thread.
     * @param lock Lock object to be saved.
     */
    public static void saveLockAsync(final Lock lock) {
        // Always spawns a thread, even off the main thread, so callers cannot wait for completion.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveLockNow(lock);
            }
        }).start();
    }

    private static void saveLockNow(final Lock lock) {
        if (lock == null) return;

        saveBridge(lock);
        lock.save();

        // Ids of the received keys, used by the query below
        List<String> newKeyIds = new ArrayList<>();
        List<Key> newKeys = lock.getKeys();

        // update values on the existing keys and link to the lock
        for (Key key : newKeys) {
            key.setLock(lock);
            newKeyIds.add(key.getId());
            // Users are saved one by one before the keys are written in one batch.
            if (key.getUser() != null)
                key.getUser().save();
        }

        // save keys/insert all
        com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(Key.class)).addAll(newKeys).build()
                .execute(FlowManager.getWritableDatabase(QuavilorEncryptedDatabase.class));
        // delete this lock's keys that are not among the received key ids
        new com.raizlabs.android.dbflow.sql.language.Delete().from(Key.class)
                .where(com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause().and(Key_Table.lock_id.eq(lock.getId()))
                .and(Key_Table.id.notIn(newKeyIds))).query();
    }

    /**
     * The lock's row keeps only its bridge's id and the bridge's only its connected lock's, so both
     * are saved with the lock.
     */
    private static void saveBridge(Lock lock) {
        if (lock.getLastBridge() == null)
            return;
        if (lock.getLastBridge().getConnectedLock() != null)
            lock.getLastBridge().getConnectedLock().save();
        lock.getLastBridge().save();
    }

    public static void saveActivitiesAsync(final List<Activity> activities) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveActivitiesNow(activities);
            }
        }).start();
    }

    private static void saveActivitiesNow(final List<Activity> activities) {
        com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(Activity.class)).addAll(activities).build()
                .execute(FlowManager.getWritableDatabase(QuavilorEncryptedDatabase.class));
    }

    /**
     * Saves key to database and its linked user. Perform
     * check for running on UI thread and performs action
     * on separate thread if on UI thread.
     * @param key Key to save on separate thread.
     */
    public static void saveKeyAsync(final Key key) {
        // Same main-thread check as syncLocks; elsewhere the save runs inline.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveKeyNow(key);
                }
            }).start();
        } else {
            saveKeyNow(key);
        }
    }

    private static void saveKeyNow(Key key) {
        if (key.getUser() != null)
            key.getUser().save();
        key.save();
    }

    /**
     * Deletion runs inline unless called from the main thread.
     */
    public static void deleteAsync(final com.raizlabs.android.dbflow.structure.BaseModel model) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    model.delete();
                }
            }).start();
        } else {
            model.delete();
        }
    }
}
