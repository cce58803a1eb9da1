/*
 * Edits notification preferences and a location-based reminder for one lock, chosen by the
 * "parameter_lock" and "email" intent extras. At start it reads the saved spinner positions and
 * reminder state from GeofencePrefs, and shows the reminder section only for a connected lock
 * whose model supports auto-lock. Saving writes both spinner positions locally and as OneSignal
 * tags. Then, when the reminder switch is shown and enabled, it asks for location permission if
 * needed and adds or removes a geofence through a fresh GeofenceManager, with a shared progress
 * dialog covering the work. Paths that succeed end in finish().
 */
package com.quavilor.android.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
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
import com.google.android.gms.location.Geofence;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.bluetooth.sense.GeofenceConfig;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.DialogUtils;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class NotificationActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.lock_notification_spinner)
    AppCompatSpinner mLockNotificationSpinner;
    @BindView(R.id.user_notification_spinner)
    AppCompatSpinner mUserNotificationSpinner;
    @BindView(R.id.security_layout)
    LinearLayout mSecurityLayout;
    @BindView(R.id.lock_reminder_info_text_view)
    AppCompatTextView mLockReminderInfoTextView;
    @BindView(R.id.lock_reminder_switch)
    SwitchCompat mLockReminderSwitch;

    /**
     * Id from the "parameter_lock" extra. It is the GeofencePrefs key, the OneSignal tag key, and
     * the extra handed to LocationSenseActivity.
     */
    private String lockId;
    /**
     * From the "email" extra. It is the first argument of every GeofencePrefs built here, so every
     * read and write in this activity uses the same email.
     */
    private String userEmail;
    private Lock lock;
    /**
     * Created in applyReminder only when canEnableReminder passes. It is then dismissed by
     * whichever path ends the geofence work: the worker thread or a GeofenceManager result
     * callback.
     */
    private android.support.v7.app.AlertDialog progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_notification_layout);
        ButterKnife.bind(this);
        setupToolbar(mToolbar, R.string.notifications, true);
        // Must run before setupViews, which needs lockId, userEmail and lock. finish() here only
        // schedules closing, so onCreate still continues into setupViews.
        loadLockFromIntent(getIntent());
        setupViews();
    }

    @OnClick(R.id.settings_save)
    public void saveClicked() {
        saveSettings();
    }

    /**
     * Both extras are required; if either is missing, or no lock matches the id, the activity
     * finishes. A null intent leaves lock null, so the check at the end catches that case too.
     */
    private void loadLockFromIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("parameter_lock") && intent.hasExtra("email")) {
                lockId = intent.getStringExtra("parameter_lock");
                userEmail = intent.getStringExtra("email");
                lock = Lock.getLock(lockId);
            } else {
                finish();
            }
        }
        if (lock == null) {
            finish();
        }
    }

    private void setupViews() {
        // These two loads need only lockId and userEmail, so they run before the null check that
        // guards the lock-dependent code below.
        loadLockNotificationSetting();
        loadUserNotificationSetting();

        if (lock == null) {
            finish();
            return;
        }

        // The visibility set here later decides, in saveSettings, whether the reminder is saved at
        // all.
        if (lock.getModel().supportsAutoLock() && lock.getConnected()) {
            mSecurityLayout.setVisibility(View.VISIBLE);
            updateReminderView(lock.hasGeocoordinates());
            loadReminderState();
        } else {
            mSecurityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The switch is usable only when the lock has coordinates. Without them, an owner gets HTML
     * text that opens LocationSenseActivity for this lock, and anyone else gets plain text.
     * Clearing the listener with null keeps the text from reacting to taps in the other cases.
     */
    private void updateReminderView(boolean hasGeocoordinates) {
        mLockReminderSwitch.setEnabled(hasGeocoordinates);
        if (hasGeocoordinates) {
            mLockReminderInfoTextView.setText(getString(
                    R.string.lock_reminder_description));
            mLockReminderInfoTextView.setOnClickListener(null);
        } else {
            if (lock.currentUserIsOwner()) {
                mLockReminderInfoTextView.setText(Html.fromHtml(getString(
                        R.string.lock_reminder_owner_calibrate)));
                mLockReminderInfoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NotificationActivity.this, LocationSenseActivity.class);
                        intent.putExtra("parameter_lock", lockId);
                        startActivity(intent);
                    }
                });
            } else {
                mLockReminderInfoTextView.setText(R.string.lock_reminder_missing_location);
                mLockReminderInfoTextView.setOnClickListener(null);
            }
        }
    }

    private void loadReminderState() {
        GeofenceConfig geofence = new GeofencePrefs(userEmail, this, null).getLockReminder(lockId);
        // The switch shows whether a reminder config is stored in prefs for this lock; it does not
        // query any registered geofence.
        mLockReminderSwitch.setChecked(geofence != null);
    }

    private void loadUserNotificationSetting() {
        // The stored int is used directly as the spinner position, so it has to stay within the
        // spinner's entries.
        int selection = new GeofencePrefs(userEmail, this, null).getLockUsersNotificationSetting(lockId);
        mUserNotificationSpinner.setSelection(selection);
    }

    private void loadLockNotificationSetting() {
        int selection = new GeofencePrefs(userEmail, this, null).getLockNotificationSetting(lockId);
        mLockNotificationSpinner.setSelection(selection);
    }

    private void saveSettings() {
        saveLockNotification();
        saveUserNotification();
        // The reminder is saved only when its section is visible and the switch is enabled, that
        // is, when the lock is connected, supports auto-lock and has coordinates. Otherwise the
        // screen closes right after the two spinner settings are written.
        if (mSecurityLayout.getVisibility() == View.VISIBLE && mLockReminderSwitch.isEnabled()) {
            saveReminder();
        } else {
            closeScreen();
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * The spinner position is stored as an int and also passed to OneSignal.sendTag as its decimal string, e.g.
     * 2 becomes "2".
     */
    private void saveLockNotification() {
        GeofencePrefs prefs = new GeofencePrefs(userEmail, this, null);
        final int selection = mLockNotificationSpinner.getSelectedItemPosition();
        prefs.putLockNotificationSetting(lockId, selection);
        OneSignal.sendTag(lockId, String.valueOf(selection));
    }

    private void saveUserNotification() {
        GeofencePrefs prefs = new GeofencePrefs(userEmail, this, null);
        final int selection = mUserNotificationSpinner.getSelectedItemPosition();
        prefs.putLockUsersNotificationSetting(lockId, selection);
        // Position 3 is stored for the lock but not copied to its keys, which keep their own
        // settings. Any other position, e.g. 1, is written for the lock and for every key, each
        // tagged "1".
        if (selection != 3) {
            applyUserNotificationToKeys(prefs, selection);
        }
    }

    /**
     * Writes the same selection for each key of the lock, both locally and through OneSignal.sendTag.
     */
    private void applyUserNotificationToKeys(GeofencePrefs geofencePrefs, int selection) {
        for (Key key : lock.getKeys()) {
            geofencePrefs.putNotificationSetting(key.getId(), selection);
            OneSignal.sendTag(key.getId(), String.valueOf(selection));
        }
    }

    /**
     * The request code 1004 matches the one passed to requestPermissions below. Once both location
     * permissions are granted, EasyPermissions calls saveReminder again, and that second pass
     * takes the else branch.
     */
    @AfterPermissionGranted(1004)
    private void saveReminder() {
        GeofencePrefs prefs = new GeofencePrefs(userEmail, this, null);
        final boolean enable = mLockReminderSwitch.isChecked();
        // Only turning the reminder on needs location permission; turning it off goes straight to
        // prefs and applyReminder.
        if (enable && !EasyPermissions.hasPermissions(this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.location_description),
                    1004,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
        } else {
            prefs.putLockReminderEnabled(lockId, enable);
            applyReminder(enable);
        }
    }

    /**
     * canEnableReminder is checked whether the switch is on or off. When it passes, the worker
     * thread compares the stored config with the wanted state: none stored and on means setup, one
     * stored and off means removal. A match, e.g. on with a config already stored, just dismisses
     * the dialog and finishes.
     */
    private void applyReminder(final boolean enable) {
        if (canEnableReminder()) {
            progressDialog = DialogUtils.createProgressDialog(NotificationActivity.this,
                    getString(R.string.dialog_message_setting_sense), false);
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GeofenceConfig geofence = new GeofencePrefs(userEmail, NotificationActivity.this, null).
                            getLockReminder(lockId);
                    if (geofence == null && enable) {  // setup
                        setupGeofence();
                    } else if (geofence != null && !enable) {  // remove
                        removeGeofence(geofence.toGeofence(), false);
                    } else {
                        progressDialog.dismiss();
                        finish();
                    }
                }
            }).start();
        } else {
            // Reached when the lock has no coordinates. The progress dialog may not have been
            // created yet, hence the null check.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            finish();
        }
    }

    /**
     * Returns false only when the lock lacks coordinates, after showing a dialog. If location
     * services are off it only shows a warning and still returns true.
     */
    private boolean canEnableReminder() {
        if (!lock.hasGeocoordinates()) {
            DialogUtils.showMessageDialog(this, getString(R.string.dashboard_settings_geofence_without_parameters));
            return false;
        }
        if (!BluetoothSupport.isLocationEnabled(this)) {
            DialogUtils.showMessageDialog(this, getString(R.string.dialog_message_allow_location_lock_reminder));
        }
        return true;
    }

    /**
     * Each call builds a new GeofenceManager on the application context. On connection failure,
     * unless result.hasResolution() is true, it shows the Play Services error dialog and a toast.
     */
    private GeofenceManager createSenseClient() {
        GeofenceManager geofenceManager = new GeofenceManager(getApplicationContext());
        geofenceManager.setClientCallback(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                if (!result.hasResolution()) {
                    GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
                    android.app.Dialog errorDialog = gApi.getErrorDialog(NotificationActivity.this,
                            gApi.isGooglePlayServicesAvailable(NotificationActivity.this), -1);
                    // Null when the error has no dialog that resolves it.
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                    Toast.makeText(NotificationActivity.this,
                            R.string.dashboard_settings_sense_initializing_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        return geofenceManager;
    }

    private void setupGeofence() {
        GeofenceManager senseClient = createSenseClient();
        GeofencePrefs prefs = new GeofencePrefs(userEmail, NotificationActivity.this, null);
        // Geofence radii are in meters, so this is a 1500 m circle around the lock's coordinates
        // that triggers on exit and never expires.
        final float radius = 1500;
        int enabledStatus = 1;
        // A request id of its own, so Sense's fence under the lock's id stays beside it.
        GeofenceConfig geofence = new GeofenceConfig("lock_reminder" + lockId, lock.getLatitude().floatValue(),
                lock.getLongitude().floatValue(), radius, Geofence.NEVER_EXPIRE,
                Geofence.GEOFENCE_TRANSITION_EXIT, enabledStatus);
        // The config is saved to prefs before the add request goes out. toGeofence then builds the
        // Geofence that is actually passed to addGeofences.
        prefs.putLockReminder(lockId, geofence);
        List<Geofence> geofences = new ArrayList<>();
        geofences.add(geofence.toGeofence());
        // Every result dismisses the dialog, and success finishes. A failure is reported only
        // while the activity is not finishing: status code 1000 gets a titled message dialog, and
        // any other code gets a short toast with the code formatted into the text.
        senseClient.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                progressDialog.dismiss();
                if (status.isSuccess()) {
                    finish();
                } else if (!NotificationActivity.this.isFinishing()) {
                    int errorCode = status.getStatusCode();
                    if (errorCode != 1000) {
                        Toast.makeText(NotificationActivity.this,
                                NotificationActivity.this.getString(R.string.dashboard_settings_sense_setup_failed, errorCode),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        DialogUtils.showMessageDialog(NotificationActivity.this,
                                NotificationActivity.this.getString(R.string.dialog_title_sense_setup_failed),
                                NotificationActivity.this.getString(R.string.dialog_message_sense_requires_location));
                    }
                }
            }
        });
        senseClient.addGeofences(geofences, false);
    }

    /**
     * The only call here passes false. On success the stored reminder is removed from prefs. With
     * setupAfter true it would then run setupGeofence, whose own callback dismisses the shared
     * dialog, instead of finishing.
     */
    private void removeGeofence(Geofence geofence, final boolean setupAfter) {
        GeofenceManager senseClient = createSenseClient();
        List<Geofence> geofences = new ArrayList<>();
        geofences.add(geofence);
        senseClient.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    new GeofencePrefs(userEmail, NotificationActivity.this, null).
                            removeLockReminder(lock.getId());
                    if (setupAfter) {
                        setupGeofence();
                    } else {
                        progressDialog.dismiss();
                        finish();
                    }
                } else if (!NotificationActivity.this.isFinishing()) {
                    progressDialog.dismiss();
                    int errorCode = status.getStatusCode();
                    if (errorCode != 1000) {
                        Toast.makeText(NotificationActivity.this,
                                NotificationActivity.this.getString(R.string.dashboard_settings_sense_setup_failed, errorCode),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        DialogUtils.showMessageDialog(NotificationActivity.this,
                                NotificationActivity.this.getString(R.string.dialog_title_sense_setup_failed),
                                NotificationActivity.this.getString(R.string.dialog_message_sense_requires_location));
                    }
                }
            }
        });
        senseClient.removeGeofences(geofences);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions,
            int[] grantResults) {
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied and
        // reruns any matching @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // nothing
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Unchecks the switch without saving or closing, so the user can save again with the
        // reminder off.
        mLockReminderSwitch.setChecked(false);
    }
}
