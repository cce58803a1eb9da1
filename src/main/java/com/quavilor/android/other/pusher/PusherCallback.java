/*
 * Receives decoded events from a lock's real-time channel, one method per event kind, each given
 * the object parsed from the event's JSON. PusherWrapper only calls the activity and request
 * methods for an id that differs from the last one it passed on.
 */
package com.quavilor.android.other.pusher;

import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.other.response.LockConnectionResponse;
import com.quavilor.android.other.response.LockStatusResponse;
import com.quavilor.android.retrofit.classes.EncryptedPipeRequest;
import com.quavilor.android.retrofit.classes.PhoneRequest;

public interface PusherCallback {
    void onActivity(Activity activity);
    void onLockState(LockStatusResponse status);
    void onWifiConnected(LockConnectionResponse response);
    void onPendingRequest(EncryptedPipeRequest request);
    void onPhoneRequest(PhoneRequest request);
}
