/*
 * Shows the settings menu for the lock selected in DashboardActivity and shows or hides each item
 * according to the current user's role, the lock model, the bridge state and the reported battery
 * level. The lock and its id are taken from the activity in onAttach and replaced through
 * onLockSelected. Both onStart and onLockSelected redraw the menu through updateViews. Click
 * handlers open other activities keyed by lockId, or delete the lock on the server and then
 * locally. Between onResume and onPause the fragment is registered with DashboardActivity as a
 * DashboardFragmentListener.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.activities.firmware.CheckUpdateActivity;
import com.quavilor.android.activities.settings.BridgeActivity;
import com.quavilor.android.activities.settings.LocationSenseActivity;
import com.quavilor.android.activities.settings.QuavilorInfoActivity;
import com.quavilor.android.activities.settings.NotificationActivity;
import com.quavilor.android.controls.view.ButtonList;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only onLockSelected and getFragmentName do work, because onLockRefreshed and onActivityChanged
 * are empty.
 */
public class SettingsFragment extends Fragment implements DashboardFragmentListener {

    // region Controls
    @BindView(R.id.settings_remove_lock_group)
    LinearLayout removeLockGroup;

    /**
     * Update firmware menu item
     */
    @BindView(R.id.update_firmware_button)
    ButtonList updateFirmwareButton;

    /**
     * text view to show firmware version
     */
    @BindView(R.id.firmware_text_view)
    AppCompatTextView firmwareTextView;

    /**
     * Bridge diagnostic button
     */
    @BindView(R.id.bridge_diagnostics_button)
    ButtonList bridgeDiagnosticsButton;

    /**
     * text view to show battery level
     */
    @BindView(R.id.battery_level_text_view)
    AppCompatTextView batteryLevelTextView;
    // endregion

    // region UI Listeners
    @BindView(R.id.notifications_button)
    ButtonList mNotificationsButton;

    /**
     * Hidden by updateViews for anyone who is not the lock's owner.
     */
    @BindView(R.id.quavilor_info_button)
    ButtonList quavilorInfoButton;

    @BindView(R.id.location_sense_button)
    ButtonList locationSenseButton;

    /**
     * Sends lockId under "parameter_lock", so the extra is null when no lock was selected at
     * attach time and none has been selected since.
     */
    @OnClick(R.id.quavilor_info_button)
    public void quavilorInfoClicked() {
        Intent startLockInfoActivityIntent = new Intent(
                context,
                QuavilorInfoActivity.class
                );
        startLockInfoActivityIntent.putExtra("parameter_lock", lockId);
        this.startActivity(startLockInfoActivityIntent);
    }

    /**
     * Uses the same "parameter_lock" key as the info screen. updateViews hides this button only
     * for non-owners on locks without BLE.
     */
    @OnClick(R.id.location_sense_button)
    public void locationSenseClicked() {
        Intent intent = new Intent(context, LocationSenseActivity.class);
        intent.putExtra("parameter_lock", lockId);
        startActivity(intent);
    }

    /**
     * Updates lock's software
     */
    @OnClick(R.id.update_firmware_button)
    public void updateFirmwareClicked() {
        // With no lock selected the click does nothing.
        if (lock != null) {
            // A lock flagged with getUpdateMe() goes straight to the update check. Otherwise the
            // user is told the lock is already up to date and may confirm to run the check anyway.
            if (lock.getUpdateMe()) {
                startFirmwareUpdate();
            } else {
                DialogUtils.showConfirmDialog(
                        context,
                        getString(R.string.dialog_title_update_firmware),
                        getString(R.string.dialog_message_lock_is_already_updated),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startFirmwareUpdate();
                            }
                        }
                );
            }
        }
    }

    /**
     * Handler for notification settings menu item clicking
     */
    @OnClick(R.id.notifications_button)
    public void notificationsClicked() {
        // Without a current user the click is ignored. Otherwise the lock id and the user's email
        // are both passed to the notification screen.
        final User user = User.getCurrentUser();
        if (user != null) {
            Intent startNotificationSettingsIntent = new Intent(
                    context,
                    NotificationActivity.class);
            startNotificationSettingsIntent.putExtra("parameter_lock", lockId);
            startNotificationSettingsIntent.putExtra("email", user.getEmail());
            startActivity(startNotificationSettingsIntent);
        }
    }

    @OnClick(R.id.remove_lock)
    public void removeLockClicked() {
        // The steps run in this order: confirm, then check the network, then get the client, then
        // show the progress dialog, then call deleteLock. The local record is removed only after
        // the server reports success.
        DialogUtils.showConfirmDialog(
                context,
                getString(R.string.dialog_title_remove_quavilor),
                getString(R.string.dialog_message_remove_quavilor),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //check internet connection first
                        if (checkConnection()) {
                            // The dialog is created before the client check but shown only after
                            // it. When the client is missing, the user therefore sees the failure
                            // toast without the progress dialog ever appearing.
                            final android.support.v7.app.AlertDialog progressDialog = DialogUtils.createProgressDialog(
                                    context,
                                    getString(R.string.dialog_message_removing_quavilor),
                                    false
                            );

                            QuavilorClient quavilorClient = QuavilorApplication.getClient();
                            // Without a client no request is sent and the failure toast is shown
                            // at once.
                            if (quavilorClient == null) {
                                Toast.makeText(
                                        context,
                                        R.string.dashboard_settings_remove_lock_failed,
                                        Toast.LENGTH_SHORT
                                ).show();
                                return;
                            }

                            progressDialog.show();
                            quavilorClient
                                    .deleteLock(lockId)
                                    .enqueue(new Callback<Lock>() {
                                        @Override
                                        public void onResponse(Call<Lock> call, Response<Lock> response) {
                                            // The progress dialog is dismissed first on both the
                                            // response and the failure path, so it never stays on
                                            // screen after the call ends.
                                            progressDialog.dismiss();

                                            boolean success = response.isSuccessful();
                                            if (success) {
                                                // The local record is deleted before
                                                // DashboardActivity is told, using the same lock
                                                // instance, while the fragment is still attached.
                                                lock.delete();
                                                if (getActivity() != null) {
                                                    ((DashboardActivity) getActivity()).onLockDeleted(lock);
                                                }
                                            } else {
                                                // The failure toast is shown only when
                                                // checkUserSessionExpired returns false for this
                                                // status code. When it returns true, the toast is
                                                // skipped.
                                                if (!ClientUtils.checkUserSessionExpired(
                                                        getActivity(),
                                                        response.code())
                                                        ) {
                                                    Toast.makeText(
                                                            context,
                                                            R.string.dashboard_settings_remove_lock_failed,
                                                            Toast.LENGTH_SHORT
                                                    ).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Lock> call, Throwable t) {
                                            // A transport failure, as opposed to an error status,
                                            // always ends in the same failure toast.
                                            progressDialog.dismiss();

                                            Toast.makeText(
                                                    context,
                                                    R.string.dashboard_settings_remove_lock_failed,
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    });
                        }
                    }
                }
        );
    }

    @OnClick(R.id.bridge_diagnostics_button)
    public void checkBridgeClicked() {
        // Diagnostics open only when isBridgeConnected holds. This screen reads the id under
        // "parameter_lock_id", not "parameter_lock".
        if (isBridgeConnected()) {
            Intent intent = new Intent(context, BridgeActivity.class);
            intent.putExtra("parameter_lock_id", lockId);
            startActivity(intent);
        } else {
            DialogUtils.showBridgeNotConnectedDialog(context);
        }
    }
    // endregion

    private String lockId;
    /**
     * Null when DashboardActivity has no selected lock. Every click path except removal either
     * checks it or goes through isBridgeConnected, which checks it.
     */
    private Lock lock;
    /**
     * Assigned from getContext() when the view is created. Click handlers and dialogs use it.
     */
    private Context context;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a DashboardActivity; any other host throws
        // ClassCastException here.
        lock = ((DashboardActivity) getActivity()).getSelectedLock();
        if (lock != null) {
            lockId = lock.getId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.dashboard_settings_fragment,
                container,
                false
        );
        ButterKnife.bind(this, layout);
        // Taken after binding, so it is set before any bound button can be clicked.
        this.context = getContext();
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a lock, updateViews would dereference null, so the layout keeps its inflated
        // defaults.
        if (lock != null) {
            updateViews();
        }
    }

    /**
     * Registers with DashboardActivity. This is paired with unregisterFragment in onPause().
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DashboardActivity) getActivity()).registerFragment(this);
    }

    @Override
    public void onPause() {
        ((DashboardActivity) getActivity()).unregisterFragment(this);
        // Unregistering happens before super.onPause().
        super.onPause();
    }

    // MARK: - Private methods
    private boolean checkConnection() {

        // Returns true as soon as the network is available, without showing anything.
        if (NetworkUtils.isNetworkAvailable()) {
            return true;
        }

        // The toast is skipped when getActivity() returns null. The method still returns false.
        final Activity activity = getActivity();
        if (activity != null) {
            // The toast is posted through the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            activity,
                            R.string.dashboard_settings_update_failed,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            });
        }

        return false;
    }

    /**
     * Requires a non-null lock and bound views. It is called from onStart and onLockSelected, and
     * it sets every menu item's visibility on each call, so switching locks leaves nothing stale.
     */
    private void updateViews() {
        // Quavilor info and lock removal are shown to the owner only.
        boolean isOwner = lock.currentUserIsOwner();
        if (isOwner) {
            quavilorInfoButton.setVisibility(View.VISIBLE);
            removeLockGroup.setVisibility(View.VISIBLE);
        } else {
            quavilorInfoButton.setVisibility(View.GONE);
            removeLockGroup.setVisibility(View.GONE);
        }

        // Owners always see location sense. Others see it only on BLE locks. For example, an admin
        // on a lock without BLE gets GONE, and the same admin on a BLE lock gets VISIBLE.
        if (!lock.supportBle() && !isOwner) {
            locationSenseButton.setVisibility(View.GONE);
        } else {
            locationSenseButton.setVisibility(View.VISIBLE);
        }

        // Firmware update, the firmware version and bridge diagnostics appear only for the
        // FLORAL_SHOPPE model when the user is owner or admin. In every other case all three are
        // hidden together.
        if (lock.getModel() == LockModel.FLORAL_SHOPPE && lock.currentUserIsOwnerOrAdmin()) {

            updateFirmwareButton.setVisibility(View.VISIBLE);
            // The version line is shown only when a revision number is known.
            if (lock.getSoftwareRevisionNumber() != null) {
                firmwareTextView.setText(
                        getString(
                                R.string.firmware_version,
                                lock.getSoftwareRevisionNumber()
                        )
                );
                firmwareTextView.setVisibility(View.VISIBLE);
            } else {
                firmwareTextView.setVisibility(View.GONE);
            }

            // The same check gates the diagnostics click handler.
            if (isBridgeConnected()) {
                bridgeDiagnosticsButton.setVisibility(View.VISIBLE);

            } else {
                bridgeDiagnosticsButton.setVisibility(View.GONE);
            }
        } else {
            updateFirmwareButton.setVisibility(View.GONE);
            bridgeDiagnosticsButton.setVisibility(View.GONE);
            firmwareTextView.setVisibility(View.GONE);
        }

        // Notification settings are limited to owner or admin, independent of the model.
        if (lock.currentUserIsOwnerOrAdmin()) {
            mNotificationsButton.setVisibility(View.VISIBLE);
        } else {
            mNotificationsButton.setVisibility(View.GONE);
        }

        // update battery level if we have information for battery level.
        final String batteryLevel = lock.batteryPercentage;
        // A null value or "unsupported" hides the line. A numeric string is shown, and a
        // non-numeric one such as "n/a" fails in parseInt and is hidden by the catch.
        if (batteryLevel != null && !batteryLevel.equals("unsupported")) {
            try {
                Integer levelValue = Integer.parseInt(batteryLevel);
                batteryLevelTextView.setText(getString(R.string.battery_level, levelValue));

                // The cut-off of 20 is inclusive. For example, "20" is shown in
                // red_background_color, while "21" is shown in text_color.
                if (levelValue <= 20) {
                    batteryLevelTextView.setTextColor(
                            android.support.v4.content.ContextCompat.getColor(
                                    getContext(),
                                    R.color.red_background_color
                            )
                    );
                } else {
                    batteryLevelTextView.setTextColor(
                            android.support.v4.content.ContextCompat.getColor(
                                    getContext(),
                                    R.color.text_color
                            )
                    );
                }
				
				batteryLevelTextView.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
				batteryLevelTextView.setVisibility(View.GONE);
			}
        } else {
            batteryLevelTextView.setVisibility(View.GONE);
        }
    }

    /**
     * All four conditions must hold, checked left to right, so a null lock or a null last bridge
     * stops the chain before it is dereferenced.
     */
    private boolean isBridgeConnected() {
        return (
                lock != null
                        && lock.getConnected()
                        && lock.getLastBridge() != null
                        && lock.getLastBridge().getConnectedLock() != null
        );
    }

    /**
     * Dereferences lock for the hardware id. It is reached only from updateFirmwareClicked, after
     * that method has checked lock for null.
     */
    private void startFirmwareUpdate() {
        Intent checkFirmwareIntent = new Intent(getActivity(), CheckUpdateActivity.class);
        checkFirmwareIntent.putExtra("param_hardware_id", lock.getHardwareId());
        checkFirmwareIntent.putExtra("param_lock_uuid", lockId);
        startActivity(checkFirmwareIntent);
    }

    // region DashboardFragmentListener Methods
    @Override
    public void onLockSelected(final Lock lock) {
        // The lock must be non-null. The id and the lock are replaced together, and the menu is
        // redrawn at once without waiting for onStart.
        this.lockId = lock.getId();
        this.lock = lock;
        updateViews();
    }

    /**
     * A refreshed lock needs no handling here.
     */
    @Override
    public void onLockRefreshed(Lock lock) {

    }

    @Override
    public String getFragmentName() {
        // A fixed name, independent of the class name.
        return "SettingsFragment";
    }
    // endregion

    @Override
    public void onActivityChanged(com.quavilor.android.model.entities.Activity activity, boolean refresh) {
    }
}
