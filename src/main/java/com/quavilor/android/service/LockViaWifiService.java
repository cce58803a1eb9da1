/*
 * Handles one remote-lock request per start: onStartCommand passes the lock id to sendLockRequest,
 * which asks the API client to set that lock to LOCK. Each callback hands a success flag to
 * showLockResult, which posts the notification and stops the service. Success needs both a
 * successful HTTP response and a returned lock whose state is LOCK; anything else counts as
 * failure.
 */
package com.quavilor.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.NotificationHelper;
import com.quavilor.android.other.NotificationIds;
import com.quavilor.android.retrofit.QuavilorClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* A service for remote locking
* Sends lock message to API and shows result notification
*
*/

public class LockViaWifiService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String lockId = intent.getStringExtra("parameter_lock_id");
        sendLockRequest(lockId);
        return START_NOT_STICKY;
    }

    /**
     * If the application has no client, nothing is sent, no result notification appears and the
     * service stops.
     */
    private void sendLockRequest(String lockId) {
        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            stopSelf();
            return;
        }
        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks on
        // the main thread, so showLockResult and stopSelf run there.
        client.updateLock(lockId, LockState.LOCK.toString())
                .enqueue(new Callback<Lock>() {
                    @Override
                    public void onResponse(Call<Lock> call, Response<Lock> response) {
                        if (response.isSuccessful()) {
                            Lock lock = response.body();
                            // A successful status alone is not enough: an empty body or a lock
                            // reported in any other state still shows the failure message.
                            if (lock == null || lock.getState() != LockState.LOCK) {
                                showLockResult(lockId, false);
                            } else {
                                showLockResult(lockId, true);
                            }
                        } else {
                            showLockResult(lockId, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Lock> call, Throwable t) {
                        // Network and conversion errors land here and are reported the same way as
                        // a rejected request.
                        showLockResult(lockId, false);
                    }
                });
    }

    private void showLockResult(final String lockId, boolean success) {
        String message;
        if (success) {
            message = getString(R.string.notification_message_lock_success);
        } else {
            message = getString(R.string.notification_message_lock_failed);
        }

        // The notification id is built from the lock id and the LOCK_GEOFENCE_EXIT_RESPONSE type.
        NotificationHelper.showNotification(this,
                NotificationIds.getNotificationId(lockId, NotificationIds.NotificationType.LOCK_GEOFENCE_EXIT_RESPONSE),
                getString(R.string.app_name),
                message,
                lockId);
        // The one request is answered; nothing keeps the service running
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
