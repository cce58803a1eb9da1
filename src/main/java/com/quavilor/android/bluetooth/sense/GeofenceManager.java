/*
 * Queues geofence add and remove operations until a GoogleApiClient for LocationServices is
 * connected, then runs them against GeofencingApi. run() executes at once on a connected client;
 * otherwise it stores the Runnable in pending and calls connect. onConnected drains that queue,
 * while onConnectionFailed discards it and forwards the failure to the client callback. Every
 * status, success or not, goes to the single optional result callback. All fences share one
 * PendingIntent to BluetoothLeConnectionService, which is how transitions reach that service and
 * how removeAllGeofences finds them.
 */
package com.quavilor.android.bluetooth.sense;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the Sense and lock-reminder geofences with Play services. Each call connects the
 * client and runs once connected; transitions start BluetoothLeConnectionService.
 */
public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final Context context;
    private final GoogleApiClient client;
    /**
     * Read when each result arrives, so setting it after an operation was queued still takes
     * effect.
     */
    private ResultCallback<Status> resultCallback;
    private GoogleApiClient.OnConnectionFailedListener clientCallback;
    /**
     * Operations waiting for a connection, run in the order they were queued.
     */
    private final List<Runnable> pending = new ArrayList<>();

    public GeofenceManager(Context context) {
        // Only the application context is kept, so neither the manager nor its PendingIntent holds
        // on to an Activity.
        this.context = context.getApplicationContext();
        client = new GoogleApiClient.Builder(this.context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void setResultCallback(ResultCallback<Status> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setClientCallback(GoogleApiClient.OnConnectionFailedListener clientCallback) {
        this.clientCallback = clientCallback;
    }

    /**
     * @param triggerOnEnter report ENTER at once when the device is already inside a fence
     */
    public void addGeofences(final List<Geofence> geofences, final boolean triggerOnEnter) {
        // GeofencingRequest.Builder rejects a request with no fences, so an empty list returns
        // before any connection is made.
        if (geofences.isEmpty()) {
            return;
        }
        run(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // With triggerOnEnter false the initial trigger is 0, so a device already inside a
                // fence gets no ENTER until it leaves and comes back.
                GeofencingRequest request = new GeofencingRequest.Builder()
                        .setInitialTrigger(triggerOnEnter ? GeofencingRequest.INITIAL_TRIGGER_ENTER : 0)
                        .addGeofences(geofences)
                        .build();
                // transitionIntent() is built fresh on each call but resolves to the same
                // PendingIntent, so every fence points at the same service.
                LocationServices.GeofencingApi.addGeofences(client, request, transitionIntent())
                        .setResultCallback(done());
            }
        });
    }

    public void removeGeofences(List<Geofence> geofences) {
        // Ids are collected now, outside the Runnable, so a queued removal is not affected by
        // later changes to the caller's list.
        final List<String> ids = new ArrayList<>();
        for (Geofence geofence : geofences) {
            ids.add(geofence.getRequestId());
        }
        run(new Runnable() {
            @Override
            public void run() {
                LocationServices.GeofencingApi.removeGeofences(client, ids).setResultCallback(done());
            }
        });
    }

    public void removeAllGeofences() {
        run(new Runnable() {
            @Override
            public void run() {
                // Removing by PendingIntent drops every fence registered with that intent, Sense
                // and lock-reminder fences alike.
                LocationServices.GeofencingApi.removeGeofences(client, transitionIntent()).setResultCallback(done());
            }
        });
    }

    /**
     * Registers again every armed Sense geofence stored for the user's locks.
     */
    public void updateUserGeofences(User user) {
        // A user with no lock list registers nothing; a user with locks but no armed fences passes
        // an empty list, which addGeofences ignores.
        if (user == null || user.getLocks() == null) {
            return;
        }
        GeofencePrefs prefs = new GeofencePrefs(user.getEmail(), context, null);
        List<Geofence> geofences = new ArrayList<>();
        for (Lock lock : user.getLocks()) {
            GeofenceConfig config = prefs.getGeofence(lock.getId());
            // Configs that are missing or not armed are skipped, not removed, so this method never
            // unregisters anything.
            if (config != null && config.getEnabledStatus() == 1) {
                geofences.add(config.toGeofence());
            }
        }
        addGeofences(geofences, false);
    }

    private PendingIntent transitionIntent() {
        Intent intent = new Intent(context, BluetoothLeConnectionService.class);
        // Request code 0 and the same explicit intent give the same PendingIntent every time;
        // FLAG_MUTABLE lets Play services add the event extras that GeofencingEvent.fromIntent
        // reads.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private ResultCallback<Status> done() {
        return new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // Each operation gets its own wrapper, but all of them report to whichever
                // callback is set when the result arrives.
                if (resultCallback != null) {
                    resultCallback.onResult(status);
                }
            }
        };
    }

    private void run(Runnable operation) {
        if (client.isConnected()) {
            operation.run();
        } else {
            pending.add(operation);
            client.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Copied and cleared before running, so the list is not changed while it is being
        // iterated.
        List<Runnable> operations = new ArrayList<>(pending);
        pending.clear();
        for (Runnable operation : operations) {
            operation.run();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Queued operations are dropped, not retried; the next call connects again and queues
        // afresh.
        pending.clear();
        if (clientCallback != null) {
            clientCallback.onConnectionFailed(result);
        }
    }
}
