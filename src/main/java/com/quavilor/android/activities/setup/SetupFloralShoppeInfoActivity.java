/*
 * Collects a name, street and optional device location for a newly set-up lock, then registers it
 * with the server in two calls. Continue validates the name, builds LockParameters from the form
 * and the last accepted Address, and sends createLock. On success it sends updateLock with the
 * location fields of those same parameters, then routes to the sense settings screen or the
 * success screen. The location button opens a progress dialog and asks LocationHelper for fixes,
 * and onLocationFound fills the street field from the first fix within the accuracy limit. onPause
 * stops location updates and onResume restarts them while that dialog is still showing. The screen
 * closes with result code 8, which the intro screen passes on.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.LockHandedness;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.LocationHelper;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.LockParameters;

import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupFloralShoppeInfoActivity extends SetupBaseActivity implements LocationHelper.LocationCallback {

    /**
     * Largest accepted fix accuracy, compared with Location.getAccuracy; a 150 m fix is ignored
     * and updates continue, an 80 m fix is used.
     */
    private static final float MINIMUM_DISTANCE_ACCURACY = 120;

    @BindView(R.id.lock_name_edit_text) AppCompatEditText lockNameEditText;
    @BindView(R.id.lock_name_input_layout) TextInputLayout lockNameInputLayout;
    @BindView(R.id.lock_street_edit_text) AppCompatEditText lockStreetEditText;
    @BindView(R.id.lock_street_input_layout) TextInputLayout lockStreetInputLayout;
    @BindView(R.id.lock_handedness_spinner) AppCompatSpinner lockHandednessSpinner;
    @BindView(R.id.settings_handedness_group) LinearLayout handednessLayout;
    @BindView(R.id.root_view) LinearLayout rootView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    private Context context;
    private LocationHelper locationHelper;
    private AlertDialog progressDialog;
    /**
     * Set to true by markFormValid before each registration attempt; only validateLockName can
     * clear it.
     */
    private boolean formValid;
    /**
     * Fix and address accepted by onLocationFound, always set together; a non-null lastAddress
     * means registration sends coordinates, city and country.
     */
    private Location lastLocation;
    private Address lastAddress;

    /**
     * setupInfo and setupToolbar come from SetupBaseActivity; setupInfo has to be available before
     * the lock-type and serial-number reads below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_floral_shoppe_info_layout);
        ButterKnife.bind(this);
        context = this;

        setupToolbar(toolbar, R.string.title_setup_floral_shoppe_info, true);

        createLocationHelper();
        hideHandednessForSheevaPlug();
        fillLockNameFromUser();
    }

    @Override protected void onDestroy() {
        clearNameError();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Location updates never run while the screen is paused; a pending request is picked up
        // again in onResume.
        locationHelper.stopLocationUpdates(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The location dialog still waits for a fix: the updates onPause stopped start again.
        if (progressDialog != null && progressDialog.isShowing()) {
            locationHelper.requestLocation(this);
        }
    }

    @OnClick(R.id.use_location_button) public void useLocationClicked() {
        // Only onLocationFound dismisses this dialog, once a fix is accurate enough.
        progressDialog = DialogUtils.createProgressDialog(context, getString(R.string.dialog_message_determining_location), false);
        progressDialog.show();
        // This screen is the callback, so fixes arrive in onLocationFound.
        locationHelper.requestLocation(this);
    }

    @OnClick(R.id.continue_button) public void continueClicked() {
        registerLock();
    }

    private void createLocationHelper() {
        locationHelper = new LocationHelper(this);
    }

    /**
     * Prefills the name with the serial number from setupInfo, but only when a current user
     * exists; otherwise the field keeps its layout value.
     */
    private void fillLockNameFromUser() {
        if (User.getCurrentUser() != null) {
            lockNameEditText.setText(setupInfo.getSerialNumber());
        }
    }

    /**
     * Sheeva Plug locks get no visible handedness row, but the spinner stays in the layout, so
     * registerLock still reads its position.
     */
    private void hideHandednessForSheevaPlug() {
        if (setupInfo.getLockType() == LockModel.SHEEVA_PLUG) {
            handednessLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the form, shows a progress dialog and posts createLock. On success the dialog is
     * handed on to updateLockAndFinish; every failure path here dismisses it.
     */
    private void registerLock() {
        KeyboardUtils.hideKeyboard(context, rootView);

        markFormValid();
        // An empty name stops here with the field error shown, before any dialog or request.
        if (!formValid) return;

        final AlertDialog dialog = DialogUtils.createProgressDialog(context, getString(R.string.dialog_message_registering_quavilor), false);
        dialog.show();

        LockHandedness lockHandedness;
        // Spinner position 0 maps to LOCKED and any other position to UNLOCKED.
        if (lockHandednessSpinner.getSelectedItemPosition() == 0) {
            lockHandedness = LockHandedness.LOCKED;
        }
        else {
            lockHandedness = LockHandedness.UNLOCKED;
        }

        // Name and street are trimmed; the serial number comes from setupInfo and the time zone is
        // the device default.
        final LockParameters<LockParameters.Builder> parameters = LockParameters.build().serialNumber(
                setupInfo.getSerialNumber()).timeZone(
                TimeZone.getDefault()).name(
                lockNameEditText.getText().toString().trim()).street(
                lockStreetEditText.getText().toString().trim()).handedness(lockHandedness);
        // Without an accepted address the lock is created with no coordinates, city, country or
        // zip.
        if (lastAddress != null) {
            parameters.longitude(lastAddress.getLongitude()).latitude(lastAddress.getLatitude()).country(
                    lastAddress.getCountryName()).city(lastAddress.getLocality());
            // zip is left out when the address has no postal code.
            if (lastAddress.getPostalCode() != null) {
                parameters.zip(lastAddress.getPostalCode());
            }
        }

        if (NetworkUtils.isNetworkAvailable()) {
            QuavilorClient client = QuavilorApplication.getClient();
            // A missing client ends the attempt with a generic error after dismissing the dialog,
            // so it does not stay open.
            if (client == null) {
                dialog.dismiss();
                DialogUtils.showGenericError(context);
                return;
            }

            Call<Lock> call = client.createLock(parameters.parameters());
            call.enqueue(new Callback<Lock>() {
                @Override public void onResponse(Call<Lock> call, Response<Lock> response) {
                    if (response.isSuccessful()) {
                        // The created lock's id is the target of the follow-up update; the
                        // progress dialog stays open across both calls.
                        String lockUuid = response.body().getId();
                        updateLockAndFinish(lockUuid, parameters, dialog);
                    } else {
                        dialog.dismiss();
                        // When checkUserSessionExpired returns true nothing more is shown here.
                        // Otherwise a server message with visible text is preferred over the
                        // generic error.
                        if (!ClientUtils.checkUserSessionExpired(SetupFloralShoppeInfoActivity.this, response.code())) {
                            // No dialog is shown on a screen that is already closing.
                            if (isFinishing())
                                return;

                            String errorMessage = ClientUtils.getErrorMessage(response.errorBody());
                            if (errorMessage != null && errorMessage.trim().length() > 0) {
                                DialogUtils.showErrorMessage(context, errorMessage);
                            } else {
                                DialogUtils.showGenericError(context);
                            }
                        }
                    }
                }

                @Override public void onFailure(Call<Lock> call, Throwable t) {
                    dialog.dismiss();
                    if (isFinishing())
                        return;

                    DialogUtils.showGenericError(context);
                }
            });
        } else {
            dialog.dismiss();
            DialogUtils.showNoNetworkError(context);
        }
    }

    /**
     * Second step of registration: re-sends the location fields of the create parameters plus the
     * current street text to updateLock, then saves the returned lock and moves on. The dialog
     * passed in is the one registerLock opened, and it is dismissed on each outcome.
     */
    private void updateLockAndFinish(String lockUuid, final LockParameters<LockParameters.Builder> parameters, final AlertDialog dialog) {
        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            dialog.dismiss();
            DialogUtils.showGenericError(context);
            return;
        }

        // Values are read back from the parameters map by key; when no address was accepted these
        // lookups return null and null is passed to the builders.
        LockParameters<LockParameters.Builder> updateParams = LockParameters.build().city(
                (String) parameters.parameters().get("city")).country(
                (String) parameters.parameters().get("country")).street(
                lockStreetEditText.getText().toString().trim()).latitude(
                (Double) parameters.parameters().get("latitude")).longitude(
                (Double) parameters.parameters().get("longitude"));
        if (parameters.parameters().get("zip") != null) {
            updateParams.zip((String) parameters.parameters().get("zip"));
        }

        Call<Lock> call = client.updateLock(lockUuid, updateParams.parameters());
        call.enqueue(new Callback<Lock>() {
            @Override public void onResponse(Call<Lock> call, Response<Lock> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    Lock lock = response.body();
                    // Floral Shoppe locks on devices with Bluetooth LE go to sense settings; every
                    // other case opens the success screen with request code 21.
                    if (lock.getModel() == LockModel.FLORAL_SHOPPE && BluetoothSupport.isBluetoothLeSupported(context)) {
                        startSenseSetup(lock);
                    } else {
                        Intent intent = new Intent(SetupFloralShoppeInfoActivity.this, SetupSuccessActivity.class);
                        intent.putExtra("lock_uuid", lock.getId());
                        intent.putExtra("lock_name", lock.getName());
                        intent.putExtra("lock_model", lock.getModel());
                        startActivityForResult(intent, 21);
                    }
                    // Both branches then save the lock, report result 8 to the caller and close
                    // this screen.
                    DatabaseSync.saveLockAsync(lock);
                    setResult(8);
                    finish();
                } else {
                    // Reached after the lock already exists on the server; the user sees only a
                    // generic error unless the session has expired.
                    if (!ClientUtils.checkUserSessionExpired(SetupFloralShoppeInfoActivity.this, response.code())) {
                        if (isFinishing())
                            return;

                        DialogUtils.showGenericError(context);
                    }
                }
            }

            @Override public void onFailure(Call<Lock> call, Throwable t) {
                dialog.dismiss();
                if (isFinishing())
                    return;

                DialogUtils.showGenericError(context);
            }
        });
    }

    /**
     * Resets formValid and lets the validators clear it; the lock name is the only field checked.
     */
    private void markFormValid() {
        formValid = true;
        validateLockName();
    }

    /**
     * Blank or whitespace-only names count as missing; a valid name clears any earlier error.
     */
    private void validateLockName() {
        if (lockNameEditText.getText().toString().trim().isEmpty()) {
            formValid = false;
            lockNameInputLayout.setErrorEnabled(true);
            lockNameInputLayout.setError(getString(R.string.required_field_missing));
        } else {
            lockNameInputLayout.setError(null);
            lockNameInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Passes the created lock's id, name and model as extras; SetupSenseSettingsActivity finishes
     * at once if lock_uuid is absent.
     */
    private void startSenseSetup(Lock lock) {
        Intent intent = new Intent(this, SetupSenseSettingsActivity.class);
        intent.putExtra("lock_uuid", lock.getId());
        intent.putExtra("lock_name", lock.getName());
        intent.putExtra("lock_model", lock.getModel());
        startActivity(intent);
    }

    private void clearNameError() {
        lockNameInputLayout.setError(null);
        lockNameInputLayout.setErrorEnabled(false);
    }

    @Override
    public void onLocationFound(Location location, Address address) {
        // A fix less accurate than the last accepted one is skipped: with 40 m accepted, a 60 m
        // fix returns here.
        if (lastLocation != null && lastLocation.getAccuracy() < location.getAccuracy())
            return;
        if (location.getAccuracy() > MINIMUM_DISTANCE_ACCURACY)
            return;
        // Updates stop and the dialog closes once a fix is accurate enough. The fields below change
        // only if the address has a first line.
        locationHelper.stopLocationUpdates(this);
        progressDialog.dismiss();

        // A null address or an empty first line leaves lastLocation and lastAddress at their
        // earlier values, which the accuracy check above and registerLock then keep using.
        String addressString = null;
        if (address != null) {
            addressString = address.getAddressLine(0);
        }
        if (addressString != null && !addressString.isEmpty()) {
            lastAddress = address;
            lastLocation = location;
            lockStreetEditText.setText(addressString);
        }
    }
}
