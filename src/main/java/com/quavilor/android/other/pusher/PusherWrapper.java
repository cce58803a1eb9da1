package com.quavilor.android.other.pusher;

import android.net.Uri;
import android.util.Log;

import com.d.a.a.d;
import com.d.a.a.e;
import com.d.a.b.c;
import com.d.a.c_2;
import com.google.a.f;
import com.google.a.g;
import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.json.UriDeserializer;
import com.quavilor.android.other.json.UriSerializer;
import com.quavilor.android.other.response.LockConnectionResponse;
import com.quavilor.android.other.response.LockStatusResponse;
import com.quavilor.android.retrofit.classes.EncryptedPipeRequest;
import com.quavilor.android.retrofit.classes.PhoneRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscribes to one lock's private Pusher channel and turns its events into PusherCallback calls.
 * Repeats are filtered only against the last id seen, so an id that returns after a different one
 * is delivered again.
 */
public class PusherWrapper {
    private String lockUuid;

    private c_2 pusher;
    private d lockChannel;
    private PusherCallback callback;
    private e activityListener;
    private e lockStateListener;
    private e wifiConnectedListener;
    private e pendingRequestListener;
    private e phoneRequestListener;
    private String lastActivityId;
    private String lastPendingRequestId;
    private String lastPhoneRequestId;
    private boolean shouldReconnect;
    private f gson;

    public PusherWrapper(PusherCallback callback) {
        this.callback = callback;
        initPusher();

        initActivityListener();
        initLockStateListener();
        initPendingRequestListener();
        initPhoneRequestListener();
        initWifiConnectedListener();

        // Uri fields in payloads pass through UriSerializer and UriDeserializer.
        gson = new g().a().a(Uri.class, new UriSerializer()).a(Uri.class, new UriDeserializer()).b();
    }

    /**
     * The authorizer captures the access token when this runs. A token saved later is used only
     * after disconnect and a new connect have rebuilt the instance.
     */
    private void initPusher() {
        com.d.a.c.b_2 authorizer = createAuthorizer();
        com.d.a.d options = new com.d.a.d().a(authorizer);
        options.setHost(AppConfig.pushHost).setWsPort(AppConfig.pushPort).setWssPort(AppConfig.pushPort).setEncrypted(AppConfig.pushEncrypted);
        pusher = new c_2("YOUR_PUSHER_APP_KEY", options);
    }

    private void initLockStateListener() {
        lockStateListener = new e() {

            @Override
            public void a(String channelName) {
            }

            @Override
            public void a(String channelName, String eventName, String data) {
                Log.i("PusherWrapper", "Lock state data: " + data);
                LockStatusResponse lock;
                // A payload that does not parse is dropped without a callback.
                try {
                    lock = gson.a(data, LockStatusResponse.class);
                } catch (Exception e) {
                    return;
                }

                callback.onLockState(lock);
            }

            @Override
            public void a(String arg0, Exception arg1) {
            }

        };
    }

    private void initActivityListener() {
        activityListener = new e() {

            @Override
            public void a(String channelName) {
            }

            @Override
            public void a(String channelName, String eventName, String data) {
                Activity activity;
                try {
                    activity = gson.a(data, Activity.class);
                } catch (Exception e) {
                    return;
                }

                // Events with no id are dropped. The id is remembered before the callback runs.
                if (activity != null && activity.getId() != null && !activity.getId().equals(lastActivityId)) {
                    lastActivityId = activity.getId();
                    callback.onActivity(activity);
                }
            }

            @Override
            public void a(String arg0, Exception arg1) {
            }

        };
    }

    private void initPendingRequestListener() {
        pendingRequestListener = new e() {

            @Override
            public void a(String channelName) {
            }

            @Override
            public void a(String channelName, String eventName, String data) {
                Log.i("PusherWrapper", "Pending request data: " + data);
                EncryptedPipeRequest request = gson.a(data, EncryptedPipeRequest.class);
                if (request != null && request.getRequestId() != null && !request.getRequestId().equals(lastPendingRequestId)) {
                    lastPendingRequestId = request.getRequestId();
                    callback.onPendingRequest(request);
                }
            }

            @Override
            public void a(String arg0, Exception arg1) {
            }

        };
    }

    private void initPhoneRequestListener() {
        phoneRequestListener = new e() {

            @Override
            public void a(String channelName) {
            }

            @Override
            public void a(String channelName, String eventName, String data) {
                Log.i("PusherWrapper", "Phone request data: " + data);
                PhoneRequest request = gson.a(data, PhoneRequest.class);
                if (request != null && request.getRequestId() != null && !request.getRequestId().equals(lastPhoneRequestId)) {
                    lastPhoneRequestId = request.getRequestId();
                    callback.onPhoneRequest(request);
                }
            }

            @Override
            public void a(String arg0, Exception arg1) {
            }

        };
    }

    private void initWifiConnectedListener() {
        wifiConnectedListener = new e() {

            @Override
            public void a(String channelName) {
            }

            @Override
            public void a(String channelName, String eventName, String data) {
                Log.i("PusherWrapper", "Wifi connected data: " + data);
                // Not deduplicated: every parsed payload is delivered.
                LockConnectionResponse response = gson.a(data, LockConnectionResponse.class);
                if (response != null) {
                    callback.onWifiConnected(response);
                }
            }

            @Override
            public void a(String arg0, Exception arg1) {
            }
        };
    }

    /**
     * Without a network it only records the UUID and returns; a later call must retry.
     * Synchronized, so two callers cannot subscribe at the same time.
     */
    public synchronized void connect(String lockUuid) {
        this.lockUuid = lockUuid;
        if (!SessionManager.isNetworkAvailable()) {
            return;
        }
        // First, reinitialize a new Pusher instance if it's null.
        if (pusher == null) {
            initPusher();
        }
        if (pusher != null) {
            // Only one lock channel at a time: the old one is left before the new one is
            // subscribed.
            if (lockChannel != null) {
                unsubscribeLock();
            }
        }
        // Arms a single automatic reconnect. The first DISCONNECTED change clears the flag and
        // calls connect, which arms it again. disconnect clears the flag first, so a deliberate
        // disconnect is not undone.
        shouldReconnect = true;
        try {
            pusher.a(new com.d.a.b.b_2() {
                @Override
                public void a(com.d.a.b.d change) {
                    if (shouldReconnect) {
                        if (change.a() == c.DISCONNECTED) {
                            Log.i("PusherWrapper", "Rogue disconnection");
                            shouldReconnect = false;
                            connect(PusherWrapper.this.lockUuid);
                        }
                    }
                }

                @Override
                public void a(String message, String code, Exception exception) {
                }
            }, c.ALL);
            // A private channel is authorized through the authorizer's pusher/authenticate
            // request.
            lockChannel = pusher.a("private-" + this.lockUuid);
            Log.i("PusherWrapper", "Binding to lock: " + this.lockUuid);
            lockChannel.a("lock_activity", activityListener);
            lockChannel.a("lock_state", lockStateListener);
            lockChannel.a("pending_request", pendingRequestListener);
            lockChannel.a("phone_request", phoneRequestListener);
            lockChannel.a("wifi_connected", wifiConnectedListener);
        } catch (Exception e) {
        }
    }

    private void unsubscribeLock() {
        pusher.b(lockChannel.a());
    }

    /**
     * Drops the instance, so the next connect builds a new one with a fresh authorizer.
     */
    public void disconnect() {
        if (pusher != null) {
            shouldReconnect = false;
            pusher.a();
            pusher = null;
        }
    }

    private com.d.a.c.b_2 createAuthorizer() {
        // The header value is "OAuth " plus the token as read at this moment.
        com.d.a.c.b_2 authorizer = new com.d.a.c.b_2(AppConfig.apiBaseUrl + "pusher/authenticate");
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "OAuth " + SessionManager.getAccessToken());
        headers.put("X-API", "true");
        authorizer.a(headers);
        return authorizer;
    }

}
