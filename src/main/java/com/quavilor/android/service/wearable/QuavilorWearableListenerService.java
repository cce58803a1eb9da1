/*
 * Connects a paired wearable to lock control on this phone, and messages arrive on two paths: one
 * asks for the user's lock list and the other asks to lock or unlock one lock by uuid. A list
 * request is answered with a blocking send of either a JSON array of lock summaries or an empty
 * payload. A state change goes to the server when possible and otherwise over Bluetooth LE, and
 * outcomes return to the wearable through sendStateReply as a CommandResponse. Every state reply
 * targets remoteNodeId, which is set by the most recent incoming message, so replies depend on an
 * earlier message having arrived. A receiver registered in onCreate tracks the ACL-connected
 * Bluetooth device for the shortcut in performBleLockAction.
 */
package com.quavilor.android.service.wearable;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.bluetooth.sense.SenseConnection;
import com.quavilor.android.model.ChangeLockStateEvent;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.service.wearable.messages.CommandResponse;
import com.quavilor.android.service.wearable.messages.LockCommand;
import com.quavilor.android.service.wearable.messages.LockSummary;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuavilorWearableListenerService extends WearableListenerService {

    //Client for sending messages to the wearable
    private MessageClient messageClient;

    //Currently connected bluetooth device
    private BluetoothDevice connectedBluetoothDevice;

    //Node id on wearable device
    private String remoteNodeId;

    //Bluetooth state changes broadcast receiver
    //Used to track the currently connected bluetooth device
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Runs for each broadcast matching the filter built in onCreate; only the connect and
        // disconnect actions change the field, so a disconnect-requested broadcast is only logged.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.e("WearableListenerService", action);
            // When a device connects or disconnects
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                connectedBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Any ACL disconnect clears the field, whichever device sent it.
                connectedBluetoothDevice = null;
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("Wear-mobile", "onCreate");

        // Created once here and reused for every outgoing message, so the send methods rely on
        // onCreate having run first.
        messageClient = Wearable.getMessageClient(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered here and unregistered in onDestroy, which ties the receiver to the service's
        // lifetime.
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(bluetoothReceiver);
    }

    //Wearable messages callback
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d("Wear-mobile", "message received");

        // Dispatch is by exact path string, and any other path is dropped without a reply.
        switch(messageEvent.getPath()) {
            case "/WEARABLE_REQUEST_LOCK_LIST":
                handleLockListRequest(messageEvent);
                break;
            case "/WEARABLE_STATE_CHANGE":
                handleLockCommand(messageEvent);
                break;
            default:
                break;
        }

    }

    private void handleLockCommand(MessageEvent messageEvent) {

        // Recorded before any check, so even a command that is rejected below changes where later
        // state replies go.
        remoteNodeId = messageEvent.getSourceNodeId();

        if(User.getCurrentUser() == null || !SessionManager.isLoggedIn()) {
            return; //no user session to act on behalf of
        }

        byte[] data = messageEvent.getData();
        if(data == null) {
            return;
        }

        LockCommand changeStateRequest;
        try {
            changeStateRequest = new Gson().fromJson(new String(data), LockCommand.class);
        } catch (JsonParseException e) {
            return;
        }

        // Gson yields null for an empty payload, and a body such as {"locked":true} leaves
        // lockUuid null; either way the command is dropped with no reply.
        if(changeStateRequest == null || changeStateRequest.getLockUuid() == null) {
            return;
        }

        // A missing locked key stays false, so it maps to UNLOCK.
        final LockState toLockState = changeStateRequest.isLocked() ? LockState.LOCK : LockState.UNLOCK;

        // Only locks known locally on this phone can be commanded.
        final Lock lock = Lock.getLock(changeStateRequest.getLockUuid());

        final Context appContext = QuavilorWearableListenerService.this.getApplicationContext();

        if(lock == null) {
            return; //we don't have such lock
        }

        performLockAction(appContext, lock, toLockState);
    }

    private void performLockAction(final Context appContext, final Lock lock, final LockState toLockState) {

        // The server route is preferred and is taken only when the network is up and the lock
        // reports itself connected; otherwise BLE is tried.
        if(NetworkUtils.isNetworkAvailable() && lock.getConnected()) {
            sendLockStateToServer(lock, toLockState);
            return;
        }


        // When neither route is available, the command ends here and the wearable gets no reply.
        if(!(lock.supportBle() && BluetoothSupport.isBluetoothReady(appContext))) {
            return;
        }

        performBleLockAction(appContext, lock, toLockState);
    }

    private void performBleLockAction(Context appContext, final Lock lock, final LockState toLockState) {
        // The listener turns BLE outcomes into replies. A reached state is also reported to the
        // server, and its status is 1 only when it matches the target. A transport timeout replies
        // UNKNOWN with status 2, and a listener timeout replies UNKNOWN with status 0.
        SenseConnection connection = new SenseConnection(appContext, lock, new SenseConnection.SenseListener() {
            @Override
            public void onStateChanged(LockState state) {
                notifyStateChanged(lock.getId(), state);
                int responseStatus = (state == toLockState) ? 1 : 0;
                sendStateReply(state, responseStatus, lock.getId());
            }

            @Override
            public void onTimeout() {
                sendStateReply(LockState.UNKNOWN, 2, lock.getId());
            }

            @Override
            public void onListenerTimeout() {
                sendStateReply(LockState.UNKNOWN, 0, lock.getId());
            }
        });

        // If the phone already holds an ACL link to a device whose name equals the lock's
        // hardwareId, ignoring case, the change is posted as a ChangeLockStateEvent on the default
        // EventBus and no scan starts.
        if(connectedBluetoothDevice != null && connectedBluetoothDevice.getName().toUpperCase().equals(lock.hardwareId.toUpperCase())) {
            ChangeLockStateEvent event = new ChangeLockStateEvent(toLockState);
            EventBus.getDefault().post(event);
            return;
        }

        // Otherwise the code scans for the lock to apply toLockState, passing 15000 as the scan
        // limit, and results arrive through the listener above.
        connection.startScanFor(toLockState, 15000);
    }

    //Send result of make lock state change
    //responseStatus: 1 = requested state reached, 0 = not reached or failed, 2 = timed out
    private void sendStateReply(LockState state, int responseStatus, String lockUuid) {

        // The JSON keys are lockUuid, responseStatus and finalState, with the state sent as its
        // toString text.
        CommandResponse commandResponse = new CommandResponse(lockUuid, responseStatus, state.toString());

        String commandResponseJson = new Gson().toJson(commandResponse);

        // This send is not awaited, unlike the list replies, and it goes to whichever node sent
        // the last incoming message.
        messageClient.sendMessage(remoteNodeId, "/WEARABLE_REPLY_STATE_CHANGE", commandResponseJson.getBytes());

        Log.d("Wear-mobile", "Sending command response");

    }

    private void sendLockStateToServer(final Lock lock, final LockState lockState) {
        QuavilorClient client = QuavilorApplication.getClient();
        // Without a client the update is skipped, and no reply reaches the wearable.
        if (client == null) return;

        client.updateLock(lock.getId(), lockState.toString()).enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {

                if(response.isSuccessful()) {
                    // Status is 1 only when the state the server returns equals the requested one.
                    // For example, asking for LOCK and getting UNLOCK back replies UNLOCK with
                    // status 0.
                    LockState state = response.body().getState();
                    int responseStatus = (state == lockState) ? 1 : 0;

                    sendStateReply(state, responseStatus, lock.getId());
                }
                else {
                    sendStateReply(LockState.UNKNOWN, 0, lock.getId());
                }
            }

            @Override
            public void onFailure(Call<Lock> call, Throwable t) {
                sendStateReply(LockState.UNKNOWN, 0, lock.getId());
            }
        });
    }

    private void notifyStateChanged(String lockUUID, LockState state) {
        // Reports a state observed over BLE to the server; it is skipped when offline, and both
        // callbacks ignore the result.
        if (NetworkUtils.isNetworkAvailable()) {
            QuavilorClient client = QuavilorApplication.getClient();
            if (client == null) return;
            client.stateChanged(lockUUID, state.toString(), SessionManager.getAccessToken(), null).enqueue(new Callback<Lock>() {
                @Override
                public void onResponse(Call<Lock> call, Response<Lock> response) {
                }

                @Override
                public void onFailure(Call<Lock> call, Throwable t) {
                }
            });
        }
    }

    private void handleLockListRequest(MessageEvent messageEvent) {
        // Besides answering, this also changes the node that later state replies go to.
        remoteNodeId = messageEvent.getSourceNodeId();

        String nodeId = messageEvent.getSourceNodeId();

        User user = User.getCurrentUser();

        // Signed-out users and users with no locks both get the empty reply, so the list request
        // is still answered.
        if(user == null || !SessionManager.isLoggedIn()) {
            sendEmptyLockList(nodeId);
            return;
        }

        List<Lock> locks = user.getLocks();

        if(locks == null || locks.isEmpty()) {
            sendEmptyLockList(nodeId);
            return;
        }

        sendLockList(nodeId, locks);
    }

    private void sendLockList(String nodeId, List<Lock> locks) {
        List<LockSummary> lockSummaries = toLockSummaries(locks);

        // The reply body is a JSON array with one LockSummary per lock, in the order of
        // user.getLocks().
        String lockSummariesJson = new Gson().toJson(lockSummaries); //serializing as json string...

        Log.d("Wear-mobile", "sending reply: " + nodeId);

        //wait until the message has been sent
        try {
            // Blocks the calling thread until the send task completes; a failure or interrupt is
            // only printed.
            Tasks.await(messageClient.sendMessage(nodeId, "/WEARABLE_REPLY_LOCK_LIST", lockSummariesJson.getBytes()));
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private List<LockSummary> toLockSummaries(List<Lock> locks) {

        List<LockSummary> summaries = new ArrayList<>();
        for (Lock lock : locks) {
            LockSummary summary = new LockSummary(lock);

            summaries.add(summary);
        }
        return summaries;
    }

    private void sendEmptyLockList(String nodeId) {
        Log.d("Wear-mobile", "sending reply: " + nodeId);
        //wait until the message has been sent
        try {
            // An empty list is signalled by null data on the same reply path rather than by an
            // empty JSON array.
            Tasks.await(messageClient.sendMessage(nodeId, "/WEARABLE_REPLY_LOCK_LIST", null));
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handles two control actions: STOP stops the service, and INFORMSTATE relays a lock state
        // supplied in extras to the wearable.
        if(intent != null) {
            String action = intent.getAction();

            if(action != null) {
                if(action.equals("STOP")) {
                    stopSelf();
                }

                if(action.equals("INFORMSTATE")) {
                    String state = intent.getStringExtra("lock_state");
                    LockState lockState = LockState.fromString(state);
                    String lockUuid = intent.getStringExtra("lock_key");
                    // The status is always 1, and the reply goes to the node that last messaged
                    // this service; the lock_state text is parsed by LockState.fromString.
                    sendStateReply(lockState, 1, lockUuid);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
