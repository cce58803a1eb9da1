/*
 * Settings screen for one lock's location and proximity sensing. It loads the lock named in the
 * launch intent and shows its street, a map marker and a shaded circle for the chosen radius. The
 * user can pick a sense mode, a radius, eager connection and tap to unlock. The location buttons
 * ask LocationHelper for a device fix, which either fills the street field or moves the lock's
 * coordinates. Saving first needs the location permissions; owners and admins push street and
 * coordinates to the server before the geofence step, while other users go straight to it. The
 * geofence step runs on a worker thread, removes any fence stored for the lock, then registers a
 * new one from the spinner choices and records those choices in GeofencePrefs before closing.
 */
package com.quavilor.android.activities.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.sense.GeofenceConfig;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.bluetooth.sense.TapToUnlockStore;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.LocationHelper;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.LockParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives device fixes through LocationHelper.LocationCallback and permission results through
 * EasyPermissions; the location fix and the save work each have their own dialog field, so one
 * never dismisses the other's dialog.
 */
public class LocationSenseActivity extends BaseActivity implements LocationHelper.LocationCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Request code passed to EasyPermissions when saving without location permission; the grant
     * and deny callbacks below are empty, so nothing resumes the save after a grant.
     */
    private static final int RC_LOCATION = 1004;
    @BindView(R.id.root_view)
    View rootView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.location_layout)
    LinearLayout locationLayout;
    @BindView(R.id.lock_street_edit_text)
    AppCompatEditText lockStreetEditText;
    @BindView(R.id.settings_calibrate_location_group)
    LinearLayout calibrateLocationGroup;
    @BindView(R.id.calibrate_location_description_text_view)
    AppCompatTextView mCalibrateLocationDescriptionTextView;
    @BindView(R.id.sense_layout)
    LinearLayout senseLayout;
    @BindView(R.id.lock_sense_spinner)
    AppCompatSpinner lockSenseSpinner;
    @BindView(R.id.eager_connection_switch)
    SwitchCompat mEagerConnectionSwitch;
    @BindView(R.id.tap_to_unlock_switch)
    SwitchCompat mTapToUnlockSwitch;
    @BindView(R.id.lock_sense_radius_spinner)
    AppCompatSpinner lockSenseRadiusSpinner;
    /**
     * Lock being edited; calibration overwrites its coordinates in memory, and a successful server
     * update replaces it with the server's copy.
     */
    private Lock lock;
    /**
     * Per-user store, keyed by the current user's email, holding each lock's sense type, radius
     * text and geofence config.
     */
    private GeofencePrefs senseManager;
    private LocationHelper locationFinder;
    /**
     * Shown while a location fix is awaited; it is cancelable, and canceling stops location
     * updates.
     */
    private android.support.v7.app.AlertDialog progressDialog;
    /**
     * Non-cancelable dialog shown during the server update and the geofence work, and dismissed by
     * the callbacks that end that work.
     */
    private android.support.v7.app.AlertDialog pendingDialog;
    /**
     * Set by the button pressed: true makes the next accurate fix fill the street field, false
     * makes it replace the lock's coordinates.
     */
    private boolean useCurrentLocation;
    private SupportMapFragment mapFragment;
    /**
     * The circle and the marker below are created on the first map callback and moved or resized
     * on later ones, so repeated updates don't add copies.
     */
    private Circle radiusCircle;
    private Marker marker;
    // Canceling the location progress dialog stops the wait for a fix.
    private final DialogInterface.OnCancelListener stopLocationOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            locationFinder.stopLocationUpdates(LocationSenseActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_location_sense_layout);
        // Finds the map fragment by id, which works once setContentView has inflated the layout.
        initMap();
        ButterKnife.bind(this);
        setupToolbar(toolbar, R.string.quavilor_settings, true);
        // finish() does not stop onCreate, so the lock and sense manager null checks below are
        // still needed.
        loadLockFromIntent(getIntent());
        // Builds the per-user prefs; with no signed-in user it finishes and leaves senseManager
        // null.
        initSenseManager();
        // Created whatever the checks decide, so onDestroy can always stop updates, even when the
        // screen finishes early.
        locationFinder = new LocationHelper(this);
        if (lock != null && senseManager != null) {
            refreshLockViews();
            setupSenseTypeListener();
            setupRadiusListener();
        }
    }

    @Override
    protected void onDestroy() {
        // A fix still awaited is no longer wanted, nor its dialog.
        locationFinder.stopLocationUpdates(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    }

    @OnClick(R.id.use_location_button)
    public void useLocationClicked() {
        // Starts a fix whose address will fill the street field; onLocationFound reads the flag
        // set below.
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.dialog_message_determining_location), true);
        progressDialog.setOnCancelListener(stopLocationOnCancel);
        progressDialog.show();

        useCurrentLocation = true;
        locationFinder.requestLocation(this);
    }

    @OnClick(R.id.calibrate_location_button)
    public void calibrateLocationClicked() {
        // Starts a fix whose coordinates replace the lock's latitude and longitude in memory only;
        // they reach the server only on save.
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.dialog_message_determining_location), true);
        progressDialog.setOnCancelListener(stopLocationOnCancel);
        progressDialog.show();

        useCurrentLocation = false;
        locationFinder.requestLocation(this);
    }

    @OnClick(R.id.save_button)
    public void saveClicked() {
        KeyboardUtils.hideKeyboard(this, rootView);
        // Both location permissions are needed; without them this only asks for them and saves
        // nothing.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions(
                    this, getResources().getString(R.string.location_description),
                    RC_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {

            // Owners and admins update the server first and reach setupSense from its success
            // callback; other users skip the server.
            if (lock.currentUserIsOwnerOrAdmin()) {
                saveLockSettings();
            } else {
                // The eager choice is kept on this device as saveLockSettings keeps it.
                if (mEagerConnectionSwitch.getVisibility() == View.VISIBLE) {
                    saveEagerModePreference();
                }
                setupSense();
            }
        }
    }

    @OnClick(R.id.sense_information_image_view)
    public void senseInfoClicked() {
        Intent intent = new Intent(this, SenseInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Looks the lock up by the id string in the parameter_lock extra; a missing intent, a missing
     * extra or no match finishes the activity.
     */
    private void loadLockFromIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("parameter_lock")) {
                String id = intent.getStringExtra("parameter_lock");
                lock = Lock.findById(id);
            }
        }
        if (lock == null) {
            finish();
        }
    }

    private void initSenseManager() {
        User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            senseManager = new GeofencePrefs(currentUser.getEmail(), this, null);
        } else {
            finish();
        }
    }

    /**
     * Only owners see the street field and the calibration group; sense controls appear only for
     * BLE locks, preselected from the stored mode, the stored radius and tap to unlock membership.
     */
    private void refreshLockViews() {
        if (lock.currentUserIsOwner()) {
            locationLayout.setVisibility(View.VISIBLE);
            calibrateLocationGroup.setVisibility(View.VISIBLE);
            mCalibrateLocationDescriptionTextView.setText(Html.fromHtml(getString(R.string.dashboard_settings_calibrate_location_description)));

            setStreetText(lock.getStreetAddress());
        } else {
            locationLayout.setVisibility(View.GONE);
            calibrateLocationGroup.setVisibility(View.GONE);
        }

        if (lock.supportBle()) {
            // A stored mode that matches no entry of sense_modes, or none stored, leaves the
            // spinner where it was.
            selectSenseMode(senseManager.getValue("sense_type_key", lock.getId(), String.class));
            selectSenseRadius();
            // The switch is on when this lock's id is in TapToUnlockStore.
            mTapToUnlockSwitch.setChecked(TapToUnlockStore.getLocks().contains(lock.getId()));
            senseLayout.setVisibility(View.VISIBLE);
        } else {
            senseLayout.setVisibility(View.GONE);
        }
        updateMap();
    }

    /**
     * Does nothing until the lock has coordinates; the map arrives asynchronously, so the circle
     * reflects the spinners as they stand when the callback runs.
     */
    private void updateMap() {
        if (lock.hasGeocoordinates()) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The coordinates pass through float, so they keep only float precision.
                    LatLng lockLatLng = new LatLng(lock.getLatitude().floatValue(), lock.getLongitude().floatValue());
                    if (marker == null)
                        marker = googleMap.addMarker(new MarkerOptions().position(lockLatLng));
                    else
                        marker.setPosition(lockLatLng);

                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(lockLatLng));

                    // For example, radius position 3 with sense on gives 250 * 4 = 1000 m.
                    int radiusMeters = getSelectedRadiusMeters();
                    if (radiusCircle == null) {
                        CircleOptions circleOptions = new CircleOptions()
                                .center(lockLatLng)
                                .radius(radiusMeters)
                                .fillColor(ContextCompat.getColor(LocationSenseActivity.this, R.color.sense_area_color))
                                .strokeColor(ContextCompat.getColor(LocationSenseActivity.this, R.color.transparent));
                        radiusCircle = googleMap.addCircle(circleOptions);
                    } else {
                        radiusCircle.setCenter(lockLatLng);
                        radiusCircle.setRadius(radiusMeters);
                    }

                    // Sense position 0 hides the circle, matching registerGeofence, which adds no
                    // fence for that position.
                    radiusCircle.setVisible(lockSenseSpinner.getSelectedItemPosition() != 0);

                    // Zooms out as the radius grows so the circle stays in view.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomForRadius(radiusMeters)));
                    googleMap.getUiSettings().a(false);
                }
            });
        }
    }

    // Map zoom level at which a circle of the given radius fits the view
    public float zoomForRadius(int radiusMeters) {
        // Each doubling of the radius lowers the zoom by one from 16 at 125 m; the division is
        // integer, so 250 gives 16 - log2(2) = 15 and the default 1500 gives 16 - log2(12) ≈ 12.4.
        // The only caller passes at least 250 m.
        return (float) (16 - Math.log(radiusMeters / 125) / Math.log(2));
    }

    private void setupSenseTypeListener() {
        lockSenseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateMap();

                // Eager connection is offered only for sense position 2; while it is hidden, its
                // value is not saved.
                mEagerConnectionSwitch.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupRadiusListener() {
        lockSenseRadiusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Radii below position 5 (1500 m) need confirmation; cancel resets the spinner to
                // 5, which fires this listener again and takes the else branch.
                if (position < 5) {
                    DialogUtils.showConfirmationDialog(LocationSenseActivity.this, getString(R.string.warning),
                            getString(R.string.dialog_message_reducing_sense_radius_below_default),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    updateMap();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    lockSenseRadiusSpinner.setSelection(5);
                                }
                            });
                } else {
                    updateMap();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Matches the stored mode against the sense_modes array by text, so the stored string must
     * equal an entry exactly.
     */
    private void selectSenseMode(String senseMode) {
        List<String> senseModes = Arrays.asList(getResources().getStringArray(R.array.sense_modes));
        for (int i = 0; i < senseModes.size(); i++) {
            if (senseModes.get(i).equals(senseMode)) {
                lockSenseSpinner.setSelection(i);
                mEagerConnectionSwitch.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
                SharedPreferences prefs =
                        getSharedPreferences("quavilor.android.sense", MODE_PRIVATE);
                // The eager flag lives in one app-wide preference file rather than per lock, so
                // every lock shows the same value.
                boolean isEagerModeChecked = prefs.getBoolean("eager_mode", false);
                mEagerConnectionSwitch.setChecked(isEagerModeChecked);
                break;
            }
        }
    }

    /**
     * Selects the sense_radius entry whose text equals the stored radius, or entry 5 when none is
     * stored.
     */
    private void selectSenseRadius() {
        List<String> senseRadii = Arrays.asList(getResources().getStringArray(R.array.sense_radius));
        String savedRadius = getSavedRadius();
        for (int i = 0; i < senseRadii.size(); i++) {
            if (senseRadii.get(i).equals(savedRadius)) {
                lockSenseRadiusSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * The radius is stored as the spinner's display text, so it is compared as a string and never
     * parsed.
     */
    private String getSavedRadius() {
        List<String> senseRadii = Arrays.asList(getResources().getStringArray(R.array.sense_radius));
        String savedRadius = senseManager.getValue("sense_radius_key", lock.getId(), String.class);
        if (savedRadius == null) {
            savedRadius = senseRadii.get(5);
        }
        return savedRadius;
    }

    private int getSelectedRadiusMeters() {
        int radius;
        // Sense off or a hidden radius spinner gives 1500 m, the value of position 5; otherwise
        // position p maps to 250 * (p + 1) m.
        if (lockSenseRadiusSpinner.getVisibility() == View.VISIBLE && lockSenseSpinner.getSelectedItemPosition() != 0) {
            radius = 250 * (lockSenseRadiusSpinner.getSelectedItemPosition() + 1);
        } else {
            radius = 250 * 6;
        }
        return radius;
    }

    private void setStreetText(String streetAddress) {
        lockStreetEditText.setText(streetAddress);
    }

    private String getStreetText() {
        // Trimmed so surrounding spaces are not sent to the server.
        return lockStreetEditText.getText().toString().trim();
    }

    /**
     * Always sends the trimmed street, but sends coordinates only for BLE locks that have them, so
     * a calibration on a non-BLE lock is not sent.
     */
    private void saveLockSettings() {
        pendingDialog = DialogUtils.createProgressDialog(this, getResources().getString(R.string.dialog_message_updating_configuration), false);
        pendingDialog.show();
        LockParameters parameters = LockParameters.build();
        parameters.street(getStreetText());

        if (lock != null && lock.supportBle() && lock.getLatitude() != null) {
            parameters.latitude(lock.getLatitude().doubleValue());
        }

        if (lock != null && lock.supportBle() && lock.getLongitude() != null) {
            parameters.longitude(lock.getLongitude().doubleValue());
        }

        // Stored locally before the request, so the choice is kept even if the update fails.
        if (mEagerConnectionSwitch.getVisibility() == View.VISIBLE) {
            saveEagerModePreference();
        }

        sendLockUpdate(parameters.parameters());
    }

    private void saveEagerModePreference() {
        SharedPreferences prefs =
                getSharedPreferences("quavilor.android.sense", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("eager_mode", mEagerConnectionSwitch.isChecked());
        editor.apply();
    }

    private void sendLockUpdate(HashMap<String, Object> parameters) {
        // With no network or no client the dialog is dismissed, nothing is sent and the screen
        // stays open.
        if (!NetworkUtils.isNetworkAvailable()) {
            pendingDialog.dismiss();
            DialogUtils.showNoConnectionDialog(this);
            return;
        }
        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            pendingDialog.dismiss();
            return;
        }
        Call<Lock> call = client.updateLock(lock.getId(), parameters);
        call.enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {
                pendingDialog.dismiss();
                if (response.isSuccessful()) {
                    // The server's lock replaces the local one, so setupSense reads the saved
                    // coordinates.
                    lock = response.body();
                    setupSense();
                } else {
                    // An expired session is left to ClientUtils; any other error shows the
                    // response.
                    if (!ClientUtils.checkUserSessionExpired(LocationSenseActivity.this, response.code())) {
                        DialogUtils.showResponseError(LocationSenseActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<Lock> call, Throwable t) {
                pendingDialog.dismiss();
                DialogUtils.showFailureDialog(LocationSenseActivity.this);
            }
        });
    }

    private void setupSense() {
        // Missing coordinates show an error and finish at once; non-BLE locks finish without
        // touching geofences.
        if (hasValidGeofence() && lock.supportBle()) {
            pendingDialog = DialogUtils.createProgressDialog(this, getString(R.string.dialog_message_setting_sense), false);
            pendingDialog.show();
            // A geofence enter arms tap to unlock only for the locks in the store.
            if (mTapToUnlockSwitch.isChecked())
                TapToUnlockStore.addLock(lock.getId());
            else
                TapToUnlockStore.removeLock(lock.getId());
            // Geofence prefs are read and the fence work is started off the UI thread; the result
            // callbacks dismiss the dialog and finish the activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A stored config means a fence already exists for this lock, so it is removed
                    // first and then registered again with the current choices.
                    GeofenceConfig geofenceConfig = senseManager.getGeofence(lock.getId());
                    if (geofenceConfig == null)
                        registerGeofence();
                    else
                        registerSenseGeofence(geofenceConfig);
                }
            }).start();
        } else {
            // pendingDialog can still be null here, for example after a save by a user who is not
            // an owner or admin.
            if (pendingDialog != null) pendingDialog.dismiss();
            finish();
        }
    }

    private boolean hasValidGeofence() {
        if (lock == null) {
            DialogUtils.showErrorMessage(this, getString(R.string.dashboard_settings_geofence_creation_failed));
            return false;
        }
        if (lock.getLatitude() == null || lock.getLongitude() == null) {
            DialogUtils.showErrorMessage(this, getString(R.string.dashboard_settings_geofence_without_parameters));
            return false;
        }
        return true;
    }

    private GeofenceManager createSenseClient() {
        // Each call builds a new manager; a connection failure with no resolution shows the Play
        // services error dialog when one exists, plus a toast.
        GeofenceManager client = new GeofenceManager(getApplicationContext());
        client.setClientCallback(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectResult) {
                if (!connectResult.hasResolution()) {
                    GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();

                    android.app.Dialog errorDialog = googleApi.getErrorDialog(LocationSenseActivity.this,
                            googleApi.isGooglePlayServicesAvailable(LocationSenseActivity.this),
                            -1);
                    // Null when the error has no dialog that resolves it.
                    if (errorDialog != null) {
                        errorDialog.show();
                    }

                    Toast.makeText(LocationSenseActivity.this, R.string.dashboard_settings_sense_initializing_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        return client;
    }

    private void registerGeofence() {
        // Sense position 0 only records the mode; other positions store the config before the add
        // call and save type and radius only after success.
        if (lockSenseSpinner.getSelectedItemPosition() != 0) {
            GeofenceManager client = createSenseClient();
            // Same mapping as getSelectedRadiusMeters but without the visibility check; for
            // example, position 5 gives 1500 m.
            int radius = 250 * (lockSenseRadiusSpinner.getSelectedItemPosition() + 1);
            GeofenceConfig config = new GeofenceConfig(lock.getId(), lock.getLatitude(), lock.getLongitude(), radius,
                    com.google.android.gms.location.Geofence.NEVER_EXPIRE, 3, 1);
            // Stored before the result arrives, so a failed add still leaves the config, and the
            // next save takes the remove path.
            senseManager.putGeofence(lock.getId(), config);
            ArrayList<com.google.android.gms.location.Geofence> fences = new ArrayList<>();
            fences.add(config.toGeofence());

            client.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    pendingDialog.dismiss();
                    if (status.isSuccess()) {
                        senseManager.putValue("sense_type_key", lock.getId(), lockSenseSpinner.getSelectedItem().toString());
                        senseManager.putValue("sense_radius_key", lock.getId(), lockSenseRadiusSpinner.getSelectedItem().toString());
                        finish();
                    } else {
                        // No dialog or toast once the activity is closing.
                        if (!isFinishing()) {
                            int errorCode = status.getStatusCode();
                            // One status code gets a dialog saying location is required; every
                            // other code gets a toast that includes the code.
                            if (errorCode == 1000) {
                                DialogUtils.showMessageDialog(
                                        LocationSenseActivity.this,
                                        getString(R.string.dialog_title_sense_setup_failed),
                                        getString(R.string.dialog_message_sense_requires_location));
                            } else {
                                Toast.makeText(
                                        LocationSenseActivity.this,
                                        getString(R.string.dashboard_settings_sense_setup_failed, errorCode),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            client.addGeofences(fences, false);
        } else {
            senseManager.putValue("sense_type_key", lock.getId(), lockSenseSpinner.getSelectedItem().toString());
            pendingDialog.dismiss();
            finish();
        }
    }

    private void registerSenseGeofence(GeofenceConfig config) {
        // Re-registering removes the stored fence and then adds a fresh one from the current
        // spinner values.
        removeGeofence(config.toGeofence(), true);
    }

    // Removes the stored geofence, then registers it again when requested
    private void removeGeofence(com.google.android.gms.location.Geofence geofence, final boolean register) {
        // On success the type is saved and the stored config dropped before any re-add; on failure
        // the stored config is kept.
        GeofenceManager client = createSenseClient();

        ArrayList<com.google.android.gms.location.Geofence> fences = new ArrayList<>();
        fences.add(geofence);

        client.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    senseManager.putValue("sense_type_key", lock.getId(), lockSenseSpinner.getSelectedItem().toString());
                    senseManager.removeGeofence(lock.getId());
                    if (register)
                        registerGeofence();
                    else
                        pendingDialog.dismiss();
                } else {
                    if (!isFinishing()) {
                        pendingDialog.dismiss();
                        int errorCode = status.getStatusCode();
                        if (errorCode == 1000) {
                            DialogUtils.showMessageDialog(
                                    LocationSenseActivity.this,
                                    getString(R.string.dialog_title_sense_setup_failed),
                                    getString(R.string.dialog_message_sense_requires_location));
                        } else {
                            Toast.makeText(
                                    LocationSenseActivity.this,
                                    getString(R.string.dashboard_settings_sense_setup_failed, errorCode),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        client.removeGeofences(fences);
    }

    @Override
    public void onLocationFound(Location location, Address address) {
        // A null fix, or one with accuracy worse than 120 m, is ignored and updates keep running
        // until a better fix arrives or the dialog is canceled.
        if (location != null && !(location.getAccuracy() > 120)) {
            locationFinder.stopLocationUpdates(this);
            if (useCurrentLocation)
                setStreetFromAddress(address);
            else
                setLocationCoordinates(location);
            // Any exception from dismissing is logged and not rethrown.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("LocationSense", e.getMessage(), e);
            }
        }
    }

    private void setStreetFromAddress(Address address) {
        // Only the first address line is used; a null address clears the street field.
        String streetAddress = null;
        if (address != null) {
            streetAddress = address.getAddressLine(0);
        }
        setStreetText(streetAddress);
    }

    private void setLocationCoordinates(Location location) {
        // Changes only the in-memory lock and moves the map now; the point reaches the server on
        // the next owner or admin save.
        lock.setLatitude((float) location.getLatitude());
        lock.setLongitude((float) location.getLongitude());
        updateMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands results to EasyPermissions, which calls the empty granted and denied callbacks
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
