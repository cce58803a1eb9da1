/*
 * Lets the user pick a sense mode for a freshly registered lock. For any mode but the first it
 * registers a geofence around the lock's stored coordinates. The lock's id, name and model arrive
 * as intent extras, the lock is looked up with Lock.getLock, and GeofencePrefs keyed by the
 * current user's email records the geofence and the chosen mode. If the lock has no coordinates, a
 * location fix is requested and uploaded with updateLock, and setupSense then runs again with the
 * returned lock. Success and some failures lead to openSetupSuccess, which opens the success
 * screen and finishes.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.sense.GeofenceConfig;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.LocationHelper;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.LockParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupSenseSettingsActivity extends BaseActivity implements LocationHelper.LocationCallback {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.sense_mode_spinner) Spinner senseSpinner;
    private Context context;
    /**
     * Null when no user is signed in; setupSense then reports failure at once.
     */
    private GeofencePrefs senseHelper;
    /**
     * Looked up from lockUuid in readLockExtras and again in setupSense; replaced by the server
     * response after a location upload.
     */
    private Lock lock;
    private String lockUuid, lockName;
    private LockModel lockModel;
    private LocationHelper locationHelper;
    /**
     * Opened by requestLocation and dismissed by uploadLocation on each of its outcomes.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_sense_settings_layout);
        ButterKnife.bind(this);
        context = this;

        setupToolbar(toolbar, R.string.title_setup_sense, false);
        readLockExtras(getIntent());

        User user = User.getCurrentUser();
        if (user != null) {
            senseHelper = new GeofencePrefs(user.getEmail(), context, null);
        }
        locationHelper = new LocationHelper(context);

        // Position 1 is preselected, so tapping Finish without a change sets up a geofence.
        senseSpinner.setSelection(1);
    }

    @Override
    protected void onDestroy() {
        // A location request still waiting for a fix ends with the screen.
        locationHelper.stopLocationUpdates(this);
        super.onDestroy();
    }

    @OnClick(R.id.finish_button) public void finishClicked() {
        applySenseMode();
    }

    /**
     * Without lock_uuid the screen finishes, but finish does not return early, so onCreate still
     * runs to its end.
     */
    private void readLockExtras(Intent intent) {
        if (intent.hasExtra("lock_uuid")) {
            lockUuid = intent.getStringExtra("lock_uuid");
            lockName = intent.getStringExtra("lock_name");
            lockModel = (LockModel) intent.getSerializableExtra("lock_model");
            lock = Lock.getLock(lockUuid);
        } else {
            finish();
        }
    }

    private void applySenseMode() {
        int position = senseSpinner.getSelectedItemPosition();
        if (position == 0) {// the first mode needs no geofence
            showSuccessDialog();
        } else {
            setupSense(position);
        }
    }

    /**
     * Checks for prefs and a lock, falls back to a location request when the lock has no
     * coordinates, and otherwise adds one geofence and reports through the callbacks. modeIndex is
     * the spinner position and also indexes the sense_modes array for the stored type.
     */
    private void setupSense(final int modeIndex) {
        if (senseHelper == null) {
            showSetupResult(false, 0);
            return;
        }
        // readLockExtras may have found no lock; the lookup is tried once more before reporting
        // failure.
        if (lock == null) {
            lock = Lock.getLock(lockUuid);
            if (lock == null) {
                showSetupResult(false, 0);
                return;
            }
        }

        // Missing coordinates turn this call into a location request; uploadLocation calls
        // setupSense again after the server accepts the new position.
        if (lock.getLatitude() == null || lock.getLongitude() == null) {
            requestLocation();
            return;
        }

        GeofenceManager geofenceManager = new GeofenceManager(context);
        final AlertDialog dialog = DialogUtils.createProgressDialog(context,
                getString(R.string.dialog_message_setting_sense), false);
        dialog.show();
        // Coordinates are narrowed to float, and Geofence.NEVER_EXPIRE is passed as the expiry.
        GeofenceConfig config = new GeofenceConfig(
                lockUuid, lock.getLatitude().floatValue(), lock.getLongitude().floatValue(), 500.0F, Geofence.NEVER_EXPIRE, 3, 1);
        // The config is stored before the add request, so it stays in prefs even if registration
        // fails.
        senseHelper.putGeofence(lockUuid, config);
        geofenceManager.setResultCallback(new ResultCallback<Status>() {
            @Override public void onResult(Status result) {
                dialog.dismiss();
                boolean success = result.isSuccess();
                if (success) {
                    // Only a successful add marks the lock as set up and stores the mode name;
                    // position 2, for example, stores the third entry of sense_modes.
                    senseHelper.putValue("sense_setup", lockUuid, true);
                    List<String> modesList = Arrays.asList(getResources().getStringArray(R.array.sense_modes));
                    String type = modesList.get(modeIndex);
                    senseHelper.putValue("sense_type_key", lockUuid, type);
                }
                showSetupResult(success, result.getStatusCode());
            }
        });
        geofenceManager.setClientCallback(new GoogleApiClient.OnConnectionFailedListener() {
            @Override public void onConnectionFailed(ConnectionResult connectionResult) {
                dialog.dismiss();
                SetupSenseSettingsActivity activity = SetupSenseSettingsActivity.this;
                // A resolvable connection failure only closes the progress dialog and leaves the
                // user on this screen.
                if (connectionResult.hasResolution()) {
                    return;
                }
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                // Otherwise the Play Services error dialog is shown and the flow goes on to the
                // success screen.
                apiAvailability.getErrorDialog(activity, apiAvailability.isGooglePlayServicesAvailable(activity), -1)
                        .show();
                openSetupSuccess();
            }
        });
        ArrayList<Geofence> list = new ArrayList<Geofence>();
        list.add(config.toGeofence());
        geofenceManager.addGeofences(list, false);
    }

    private void requestLocation() {
        progressDialog = DialogUtils.createProgressDialog(context,
                getString(R.string.dialog_message_determining_location), false);
        progressDialog.show();
        locationHelper.requestLocation(this);
    }

    /**
     * Status code 1000 shows the allow-location message with no follow-up action; other failures
     * show a dialog whose button continues to the success screen.
     */
    private void showSetupResult(boolean success, int error) {
        if (success) {
            showSuccessDialog();
        } else if (isFinishing()) {
            return;
        } else if (error == 1000) {
            DialogUtils.showMessageDialog(context,
                    getString(R.string.dialog_title_sense_setup_failed),
                    getString(R.string.dialog_message_allow_location));

        } else {
            DialogUtils.showDialog(context,
                    getString(R.string.dialog_title_sense_setup_failed),
                    getString(R.string.dialog_message_sense_setup_failed),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            openSetupSuccess();
                        }
                    });
        }
    }

    private void showSuccessDialog() {
        // No dialog is shown once the screen is closing, so openSetupSuccess is not reached from
        // here in that case.
        if (isFinishing()) return;

        DialogUtils.showDialog(context,
                getString(R.string.dialog_title_sense_setup_success),
                getString(R.string.dialog_message_sense_setup_success),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        openSetupSuccess();
                    }
                });
    }

    /**
     * Forwards the extras read at start; lockModel is put back as the same Serializable it was
     * read as.
     */
    private void openSetupSuccess() {
        Intent successIntent = new Intent(context, SetupSuccessActivity.class);
        successIntent.putExtra("lock_uuid", lockUuid);
        successIntent.putExtra("lock_name", lockName);
        successIntent.putExtra("lock_model", lockModel);
        startActivity(successIntent);
        finish();
    }

    @Override
    public void onLocationFound(Location location, Address address) {
        // Fixes worse than 120 m are dropped and updates keep running; unlike the info screen, a
        // fix is not compared with an earlier one.
        if (location == null)
            return;
        if (location.getAccuracy() > 120)
            return;
        locationHelper.stopLocationUpdates(this);
        uploadLocation(location);
    }

    private void uploadLocation(Location location) {
        // Builds a coordinates-only update, copies the fix onto the in-memory lock as floats, and
        // sends it when the network is available. A successful response replaces lock, saves it,
        // and reruns setupSense with the current spinner position.
        LockParameters<LockParameters.Builder> parameters;
        parameters = LockParameters.build();
        parameters.latitude(location.getLatitude());
        parameters.longitude(location.getLongitude());

        // Without a lock the dialog closes with a generic error and nothing is sent.
        if (lock == null) {
            progressDialog.dismiss();
            DialogUtils.showGenericError(context);
            return;
        }

        lock.setLatitude((float) location.getLatitude());
        lock.setLongitude((float) location.getLongitude());
        if (isLockUpdateAllowed()) {
            QuavilorClient client = QuavilorApplication.getClient();
            // A missing client closes the dialog with no error shown.
            if (client == null) {
                progressDialog.dismiss();
                return;
            }

            Call<Lock> call = client.updateLock(lockUuid, parameters.parameters());
            call.enqueue(new Callback<Lock>() {
                @Override public void onResponse(Call<Lock> call, Response<Lock> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        lock = response.body();
                        DatabaseSync.saveLockAsync(lock);
                        int position = senseSpinner.getSelectedItemPosition();
                        setupSense(position);
                    } else {
                        if (!ClientUtils.checkUserSessionExpired(SetupSenseSettingsActivity.this, response.code())) {
                            if (isFinishing())
                                return;
                            DialogUtils.showResponseError(context, response);
                        }
                    }
                }

                @Override public void onFailure(Call<Lock> call, Throwable t) {
                    progressDialog.dismiss();
                    if (isFinishing())
                        return;
                    DialogUtils.showGenericError(context);
                }
            });
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only when the network is available; otherwise it posts an update-failed toast
     * to the UI thread and the caller closes the dialog.
     */
    private boolean isLockUpdateAllowed() {
        if (NetworkUtils.isNetworkAvailable()) {
            return true;
        }

        runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(context, R.string.dashboard_settings_update_failed, Toast.LENGTH_SHORT).show();
            }
        });

        return false;
    }

}
