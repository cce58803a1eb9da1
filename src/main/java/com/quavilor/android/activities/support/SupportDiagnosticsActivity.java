/*
 * Keeps four switches in step with four boolean flags in the private "quavilor.android.sense"
 * preferences file. onCreate binds the views, copies the stored flags into the switches, and only
 * then attaches listeners that write each toggle back. Every read goes through readLoggingPref and
 * every write through writeLoggingPref, and both open the same file by name. The key string in
 * each getter must therefore match the one in its setter.
 */
package com.quavilor.android.activities.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;

/**
 * Screen of switches that turn diagnostic logging flags on or off. Each flag is a boolean stored
 * in the "quavilor.android.sense" preferences file.
 */
public class SupportDiagnosticsActivity extends BaseActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.geofence_enter_switch) SwitchCompat mEnterGeofenceSwitch;
    @BindView(R.id.geofence_exit_switch) SwitchCompat mExitGeofenceSwitch;
    @BindView(R.id.sense_connection_switch) SwitchCompat mSenseConnectionLoggingSwitch;
    @BindView(R.id.connection_status_switch) SwitchCompat mConnectionStatusSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_diagnostics_layout);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set; until then the switch fields are null.
        ButterKnife.bind(this);

        setupToolbar(toolbar, R.string.title_diagnostics, true);
        // The switches are restored before the listeners are attached, so these setChecked calls
        // do not write back the values just read.
        restoreSwitchStates();

        mEnterGeofenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGeofenceEnterLogging(isChecked);
            }
        });
        mExitGeofenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGeofenceExitLogging(isChecked);
            }
        });
        mSenseConnectionLoggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSenseConnectionLogging(isChecked);
            }
        });
        mConnectionStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setConnectionStatusDebugging(isChecked);
            }
        });
    }

    /**
     * A flag that was never written reads as false, so on a fresh install every switch starts off.
     */
    private void restoreSwitchStates() {
        mEnterGeofenceSwitch.setChecked(isGeofenceEnterLogging());
        mExitGeofenceSwitch.setChecked(isGeofenceExitLogging());
        mSenseConnectionLoggingSwitch.setChecked(isSenseConnectionLogging());
        mConnectionStatusSwitch.setChecked(isConnectionStatusDebugging());
    }

    // Get the logging preferences

    private boolean isGeofenceEnterLogging() {
        // This key must match the one used in setGeofenceEnterLogging, or the switch would not
        // show what was saved.
        return readLoggingPref("geofence_enter_logging");
    }

    private boolean isGeofenceExitLogging() {
        return readLoggingPref("geofence_exit_logging");
    }

    public boolean isSenseConnectionLogging() {
        return readLoggingPref("sense_connection_logging");
    }

    public boolean isConnectionStatusDebugging() {
        return readLoggingPref("connection_status_debugging");
    }

    private boolean readLoggingPref(String key) {
        // The file is opened by name on every call; MODE_PRIVATE limits it to this app.
        SharedPreferences settings = getSharedPreferences("quavilor.android.sense", Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    // Set the logging preferences

    private void setGeofenceEnterLogging(boolean enterLogging) {
        writeLoggingPref("geofence_enter_logging", enterLogging);
    }

    public void setGeofenceExitLogging(boolean exitLogging) {
        writeLoggingPref("geofence_exit_logging", exitLogging);
    }

    public void setSenseConnectionLogging(boolean connectionLogging) {
        writeLoggingPref("sense_connection_logging", connectionLogging);
    }

    public void setConnectionStatusDebugging(boolean statusDebugging) {
        writeLoggingPref("connection_status_debugging", statusDebugging);
    }

    private void writeLoggingPref(String key, boolean enabled) {
        SharedPreferences settings = getSharedPreferences("quavilor.android.sense", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, enabled);
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value even before it is saved.
        editor.apply();
    }
}
