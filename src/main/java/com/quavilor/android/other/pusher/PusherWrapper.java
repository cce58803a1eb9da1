/*
 * Keeps a Pusher connection subscribed to one lock's private channel and turns its events into
 * PusherCallback calls. The constructor builds the client, five event listeners and a Gson
 * instance. connect records the lock, opens the connection, subscribes to "private-" plus the lock
 * uuid and binds each event name to its listener. Listeners parse each payload with Gson. Activity
 * and request events are passed on only when their id differs from the last one seen. An
 * unexpected disconnect triggers one automatic reconnect, which disconnect suppresses.
 */
package com.quavilor.android.other.pusher;

import android.net.Uri;
import android.util.Log;

import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.Pusher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class PusherWrapper {
    private String lockUuid;

    private Pusher pusher;
    private PrivateChannel lockChannel;
    private PusherCallback callback;
    private PrivateChannelEventListener activityListener;
    private PrivateChannelEventListener lockStateListener;
    private PrivateChannelEventListener wifiConnectedListener;
    private PrivateChannelEventListener pendingRequestListener;
    private PrivateChannelEventListener phoneRequestListener;
    /**
     * Each of these holds only the most recent id, so a repeat is filtered only if it comes right
     * after itself: ids A, A, B, A give callbacks for A, B, A.
     */
    private String lastActivityId;
    private String lastPendingRequestId;
    private String lastPhoneRequestId;
    /**
     * Set by connect and cleared by disconnect, or after one automatic reconnect attempt, to tell
     * a dropped connection apart from an intended one.
     */
    private boolean shouldReconnect;
    private Gson gson;

    public PusherWrapper(PusherCallback callback) {
        this.callback = callback;
        initPusher();

        initActivityListener();
        initLockStateListener();
        initPendingRequestListener();
        initPhoneRequestListener();
        initWifiConnectedListener();

        // Gson is created last, but the listeners only use it when an event arrives, which happens
        // after connect. The Uri adapters let payloads map to Uri fields.
        gson = new GsonBuilder().serializeNulls().registerTypeAdapter(Uri.class, new UriSerializer()).registerTypeAdapter(Uri.class, new UriDeserializer()).create();
    }

    private void initPusher() {
        // The authorizer's headers carry the access token as it was when this Pusher was built. A
        // changed token only takes effect after disconnect clears pusher and connect builds a new
        // one.
        com.pusher.client.util.HttpAuthorizer authorizer = createAuthorizer();
        com.pusher.client.PusherOptions options = new com.pusher.client.PusherOptions().setAuthorizer(authorizer);
        options.setHost(AppConfig.pushHost).setWsPort(AppConfig.pushPort).setWssPort(AppConfig.pushPort).setEncrypted(AppConfig.pushEncrypted);
        pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
    }

    private void initLockStateListener() {
        lockStateListener = new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                Log.i("PusherWrapper", "Lock state data: " + data);
                LockStatusResponse status;
                try {
                    // A payload that fails to parse is dropped. One that parses to null is still
                    // passed on, because there is no null check here.
                    status = gson.fromJson(data, LockStatusResponse.class);
                } catch (Exception e) {
                    return;
                }

                callback.onLockState(status);
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
            }

        };
    }

    private void initActivityListener() {
        activityListener = new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                Activity activity;
                try {
                    activity = gson.fromJson(data, Activity.class);
                } catch (Exception e) {
                    return;
                }

                // Activities without an id are never passed on, and an id equal to the last one is
                // skipped as a repeat.
                if (activity != null && activity.getId() != null && !activity.getId().equals(lastActivityId)) {
                    lastActivityId = activity.getId();
                    callback.onActivity(activity);
                }
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
            }

        };
    }

    private void initPendingRequestListener() {
        pendingRequestListener = new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                Log.i("PusherWrapper", "Pending request data: " + data);
                // Unlike the lock state and activity listeners, parsing here has no try/catch, so
                // a malformed payload throws out of onEvent instead of being dropped.
                EncryptedPipeRequest request = gson.fromJson(data, EncryptedPipeRequest.class);
                if (request != null && request.getRequestId() != null && !request.getRequestId().equals(lastPendingRequestId)) {
                    lastPendingRequestId = request.getRequestId();
                    callback.onPendingRequest(request);
                }
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
            }

        };
    }

    private void initPhoneRequestListener() {
        phoneRequestListener = new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                Log.i("PusherWrapper", "Phone request data: " + data);
                PhoneRequest request = gson.fromJson(data, PhoneRequest.class);
                if (request != null && request.getRequestId() != null && !request.getRequestId().equals(lastPhoneRequestId)) {
                    lastPhoneRequestId = request.getRequestId();
                    callback.onPhoneRequest(request);
                }
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
            }

        };
    }

    private void initWifiConnectedListener() {
        wifiConnectedListener = new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                Log.i("PusherWrapper", "Wifi connected data: " + data);
                LockConnectionResponse response = gson.fromJson(data, LockConnectionResponse.class);
                // No id check is done here, so every non-null payload reaches the callback,
                // repeats included.
                if (response != null) {
                    callback.onWifiConnected(response);
                }
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
            }
        };
    }

    /**
     * The lock uuid is stored even when there is no network, so a later connect or reconnect uses
     * it. The method returns without connecting in that case.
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
            // Leaves the previous lock's channel before subscribing to the new one, so only the
            // latest lock's events arrive.
            if (lockChannel != null) {
                unsubscribeLock();
            }
        }
        shouldReconnect = true;
        try {
            // Each call registers a fresh connection listener that watches every state change.
            pusher.connect(new com.pusher.client.connection.ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(com.pusher.client.connection.ConnectionStateChange change) {
                    // The flag is cleared before the nested connect and set again inside it, so
                    // each drop triggers one reconnect rather than a loop. Because disconnect
                    // clears the flag first, its own DISCONNECTED change does nothing.
                    if (shouldReconnect) {
                        if (change.getCurrentState() == ConnectionState.DISCONNECTED) {
                            Log.i("PusherWrapper", "Rogue disconnection");
                            shouldReconnect = false;
                            connect(PusherWrapper.this.lockUuid);
                        }
                    }
                }

                @Override
                public void onError(String message, String code, Exception exception) {
                }
            }, ConnectionState.ALL);
            // For lock uuid "abc" the channel is "private-abc". A private channel subscription is
            // authorized through the HTTP authorizer built in initPusher.
            lockChannel = pusher.subscribePrivate("private-" + this.lockUuid);
            Log.i("PusherWrapper", "Binding to lock: " + this.lockUuid);
            lockChannel.bind("lock_activity", activityListener);
            lockChannel.bind("lock_state", lockStateListener);
            lockChannel.bind("pending_request", pendingRequestListener);
            lockChannel.bind("phone_request", phoneRequestListener);
            lockChannel.bind("wifi_connected", wifiConnectedListener);
        } catch (Exception e) {
        }
    }

    private void unsubscribeLock() {
        pusher.unsubscribe(lockChannel.getName());
    }

    /**
     * Dropping the client makes the next connect build a new Pusher, which picks up the current
     * access token.
     */
    public void disconnect() {
        if (pusher != null) {
            shouldReconnect = false;
            pusher.disconnect();
            pusher = null;
        }
    }

    private com.pusher.client.util.HttpAuthorizer createAuthorizer() {
        // The authorization endpoint is the API base URL plus "pusher/authenticate". The OAuth
        // header takes the token as stored at this moment, so token "t1" becomes "OAuth t1".
        com.pusher.client.util.HttpAuthorizer authorizer = new com.pusher.client.util.HttpAuthorizer(AppConfig.apiBaseUrl + "pusher/authenticate");
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "OAuth " + SessionManager.getAccessToken());
        headers.put("X-API", "true");
        authorizer.setHeaders(headers);
        return authorizer;
    }

}
