/*
 * Support screen that shows the app version and turns each button tap into an action, mostly
 * opening another support screen or an email chooser. Erasing Wi-Fi asks for confirmation before
 * BlinkupHelper clears the device. Re-arming runs on a background thread and asks for location
 * permission on the UI thread if it is missing. Otherwise it removes all geofences and registers
 * the user's again, reporting the outcome through a status callback. Permission results are
 * forwarded to EasyPermissions, which re-invokes the re-arm handler once the request is granted.
 */
package com.quavilor.android.activities.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.BlinkupHelper;
import com.quavilor.android.other.DialogUtils;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SupportActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.version_text_view)
  AppCompatTextView versionTextView;

  /**
   * Set to the activity itself in onCreate; inner callbacks use it for dialogs, toasts and
   * intents.
   */
  private Context context;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.support_layout);

    // Must follow setContentView so the bound views exist, and precede setupToolbar and
    // showVersion, which use them.
    ButterKnife.bind(this);

    context = this;

    setupToolbar(toolbar, R.string.title_support, true);

    // show current installed version with build number
    showVersion();

    tracker.setScreenName("Support");
    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
  }

  //region Button Event
  @OnClick(R.id.support_view_training_video_button)
  public void watchInstallationVideoClicked() {
    startActivity(new Intent(getApplicationContext(), SupportVideoActivity.class));
  }

  @OnClick(R.id.support_help_center_button)
  public void visitHelpCenterClicked() {
    startActivity(new Intent(getApplicationContext(), SupportHelpCenterActivity.class));
  }

  @OnClick(R.id.support_email_button)
  public void sendEmailClicked() {
    // The message/rfc822 type with ACTION_SEND steers the chooser toward apps that handle email.
    Intent email = new Intent(Intent.ACTION_SEND);
    email.setType("message/rfc822");
    email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@acme.example"});
    email.putExtra(Intent.EXTRA_SUBJECT, "Acme Android Support");
    email.putExtra(Intent.EXTRA_TEXT, "");

    try {
      startActivity(Intent.createChooser(email, getString(R.string.support_send_email_message)));
    } catch (android.content.ActivityNotFoundException exception) {
      Toast.makeText(getApplicationContext(),
          R.string.support_no_email_clients,
          Toast.LENGTH_SHORT
      ).show();
    }
  }

  @OnClick(R.id.support_change_wifi_button)
  public void changeWifiClicked() {
    startActivity(new Intent(context, SupportBlinkUpActivity.class));
  }

  @OnClick(R.id.support_erase_wifi_button)
  public void clearWifiClicked() {
    // BlinkupHelper.clearDevice runs from the dialog's click listener, not right away.
    DialogUtils.showConfirmationDialog(context, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        BlinkupHelper.clearDevice(SupportActivity.this);
      }
    });
  }

  /**
   * Request code 1004 ties this handler to the permission request in rearmSense. When
   * EasyPermissions reports that request granted, it calls this method again, so re-arming
   * restarts without another tap.
   */
  @AfterPermissionGranted(1004)
  @OnClick(R.id.support_rearm_sense_button)
  public void rearmSenseClicked() {
    // Runs off the UI thread; anything touching the UI from here must go through runOnUiThread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        rearmSense();
      }
    }).start();
  }

  @OnClick(R.id.support_permissions_button)
  public void managePermissionsClicked() {
    startActivity(new Intent(context, SupportPermissionDiagnostics.class));
  }

  @OnClick(R.id.support_diagnostics_button)
  public void diagnosticsClicked() {
    startActivity(new Intent(context, SupportDiagnosticsActivity.class));
  }

  public void showVersion() {
    // The version name and build number are fixed in the code and formatted into the string
    // resource.
    String versionNumber = getString(R.string.support_version_number,
        "3.5.17",
        216
    );
    versionTextView.setText(versionNumber);
  }

  private void rearmSense() {
    final User user = User.getCurrentUser();
    // With no current user the method returns silently.
    if (user == null) {
      return;
    }

    // Both fine and coarse location are required. If either is missing, the request is made and
    // re-arming stops here, to resume through the @AfterPermissionGranted handler.
    if (!EasyPermissions.hasPermissions(this, new String[] {
        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
      // The request, and the rationale dialog it may show, need the UI thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          EasyPermissions.requestPermissions(
              SupportActivity.this,
              getResources().getString(R.string.location_description),
              1004,
              new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}
          );
        }
      });
      return;
    }

    GeofenceManager manager = createSenseClient();
    // Existing geofences are removed first, then the user's are registered again through
    // updateUserGeofences.
    manager.removeAllGeofences();
    manager.setResultCallback(new ResultCallback<Status>() {
      @Override
      public void onResult(Status status) {
        // Success shows a toast. Failures are reported only while the activity is not finishing,
        // so no dialog is opened for a screen that is closing.
        if (status.isSuccess()) {
          Toast.makeText(context, R.string.support_sense_rearmed, Toast.LENGTH_SHORT).show();
        } else if (!isFinishing()) {
          int code = status.getStatusCode();
          // 1000: location is disabled on the device
          if (code == 1000) {
            DialogUtils.showMessageDialog(
                context,
                getString(R.string.dialog_title_sense_setup_failed),
                getString(R.string.dialog_message_sense_requires_location)
            );
          } else {
            // Any other failure shows its numeric status code inside the message.
            Toast.makeText(
                context, getString(R.string.dashboard_settings_sense_setup_failed, code), Toast
                    .LENGTH_SHORT).show();
          }
        }
      }
    });
    manager.updateUserGeofences(user);
  }

  private GeofenceManager createSenseClient() {
    GeofenceManager manager = new GeofenceManager(context);

    // alert if sense is not available on device
    manager.setClientCallback(new GoogleApiClient.OnConnectionFailedListener() {
      @Override
      public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // Only failures without a resolution are handled: the Play services error dialog is shown
        // when one exists, followed by a long toast in every such case.
        if (!connectionResult.hasResolution()) {
          GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
          Dialog dialog = availability.getErrorDialog(SupportActivity.this, availability.isGooglePlayServicesAvailable(context), -1);
          // Null when the error has no dialog that resolves it.
          if (dialog != null) {
            dialog.show();
          }
          Toast.makeText(
              context,
              R.string.dashboard_settings_sense_initializing_error,
              Toast.LENGTH_LONG
          ).show();
        }
      }
    });

    return manager;
  }
  //endregion

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
    // and runs methods marked @AfterPermissionGranted for the matching code.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  //region Easy Permissions Callback
  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // nothing to do
  }

  /**
   * A denial is ignored: no re-arm happens and no message is shown.
   */
  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    // nothing to do
  }
  //endregion
}
