/*
 * Shows whether Bluetooth, network and location are available, with a row that opens the app's
 * permission settings. onCreate only binds views and the toolbar. The status texts are recomputed
 * in every onResume, so returning from a settings screen opened by one of the click handlers shows
 * the new state. Each status row opens the matching system settings screen when tapped.
 */
package com.quavilor.android.activities.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;

public class SupportPermissionDiagnostics extends BaseActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.permissions_layout) LinearLayout permissionsLayout;
    @BindView(R.id.bluetooth_feature_enabled_text_view) AppCompatTextView bluetoothFeatureTextView;
    @BindView(R.id.location_feature_enabled_text_view) AppCompatTextView locationFeatureTextView;
    @BindView(R.id.internet_feature_enabled_text_view) AppCompatTextView internetFeatureTextView;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_permission_diagnostics_layout);

        ButterKnife.bind(this);
        // The activity keeps itself as a Context for the BluetoothSupport checks below.
        context = this;

        setupToolbar(toolbar, R.string.title_permissions, true);
    }

    /**
     * Refreshing here rather than in onCreate picks up changes the user made in the settings
     * screens these rows open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshFeatureStatus();
        updatePermissionsVisibility();
    }

    @OnClick(R.id.bluetooth_feature_enabled_text_view)
    public void bluetoothFeatureClicked() {
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    @OnClick(R.id.internet_feature_enabled_text_view)
    public void internetFeatureClicked() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @OnClick(R.id.location_feature_enabled_text_view)
    public void locationFeatureClicked() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * The package: URI points the details screen at this app, where its permissions can be
     * changed.
     */
    @OnClick(R.id.permission_field)
    public void permissionFieldClicked() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task rather than on top of
        // this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void refreshFeatureStatus() {
        updateBluetoothStatus();
        updateInternetStatus();
        updateLocationStatus();
    }

    /**
     * Three outcomes: enabled if isBluetoothReady is true; otherwise disabled if
     * isBluetoothLeSupported is true; otherwise not available.
     */
    private void updateBluetoothStatus() {
        if (BluetoothSupport.isBluetoothReady(context)) {
            bluetoothFeatureTextView.setText(R.string.enabled);
        } else if (BluetoothSupport.isBluetoothLeSupported(context)) {
            bluetoothFeatureTextView.setText(R.string.disabled);
        } else {
            bluetoothFeatureTextView.setText(R.string.not_available);
        }
    }

    private void updateInternetStatus() {
        // Unlike the other checks, isNetworkConnected takes no Context.
        if (BluetoothSupport.isNetworkConnected()) {
            internetFeatureTextView.setText(R.string.enabled);
        } else {
            internetFeatureTextView.setText(R.string.disabled);
        }
    }

    private void updateLocationStatus() {
        if (BluetoothSupport.isLocationEnabled(context)) {
            locationFeatureTextView.setText(R.string.enabled);
        } else {
            locationFeatureTextView.setText(R.string.disabled);
        }
    }

    /**
     * The permissions row is only applicable in Marshmallow or higher.
     * Show that row if the device is API 23 or higher.
     */
    private void updatePermissionsVisibility() {
        // VERSION_CODES.M is API 23; below it the row is GONE, so it takes no space rather than
        // leaving a blank gap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsLayout.setVisibility(View.VISIBLE);
        } else {
            permissionsLayout.setVisibility(View.GONE);
        }
    }
}
