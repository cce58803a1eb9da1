/*
 * Asks which handedness the lock has, sends it to the server as an update to the lock whose id is
 * in setupInfo, then plays a setup video. Continue shows a progress dialog while the update runs,
 * and a successful response stores the returned lock. That lock's id, name and model go to the
 * next screen. When the video returns under request code 15, finishSetup opens sense settings for
 * a FLORAL_SHOPPE lock on a device with Bluetooth LE, or the success screen otherwise, and closes
 * this screen.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockHandedness;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.LockParameters;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupCrowdfundedHandednessActivity extends SetupBaseActivity {

  private Context activityContext;

  @BindView(R.id.toolbar)                 Toolbar          toolbar;
  @BindView(R.id.lock_handedness_spinner) AppCompatSpinner handednessSpinner;

  /**
   * Set only by a successful update; finishSetup reads it, and it is reached only through the
   * video that follows that success.
   */
  private Lock updatedLock;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setup_crowdfunded_handedness_layout);
    ButterKnife.bind(this);
    activityContext = this;

    setupToolbar(toolbar, R.string.title_setup_crowdfunded_handedness, false);
  }

  @OnClick(R.id.continue_button)
  public void continueClicked() {
    updateHandedness();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result from the video step counts, a cancel included, because only the request code is
    // checked.
    if (requestCode == 15) {
      finishSetup();
    }
  }

  private void updateHandedness() {
    QuavilorClient client = QuavilorApplication.getClient();
    if (client == null) {
      DialogUtils.showErrorDialog(activityContext);
      return;
    }

    // Dismissed in both callbacks before any error dialog is shown.
    final android.support.v7.app.AlertDialog dialog = DialogUtils.createProgressDialog(activityContext, getString(R.string.dialog_message_updating_configuration), false);
    dialog.show();

    // Position 0 maps to LOCKED and every other position to UNLOCKED, so the order of the
    // spinner's items must match.
    LockHandedness handedness = handednessSpinner.getSelectedItemPosition() == 0 ?
                                LockHandedness.LOCKED : LockHandedness.UNLOCKED;
    HashMap<String, Object> parameters = LockParameters.build().handedness(handedness).parameters();

    // The map built from the chosen handedness is sent as the update for the lock id kept in
    // setupInfo.
    client.updateLock(setupInfo.getLockId(), parameters).enqueue(new Callback<Lock>() {
      @Override
      public void onResponse(Call<Lock> call, Response<Lock> response) {
        dialog.dismiss();
        if (response.isSuccessful()) {
          updatedLock = response.body();
          startNextSetupStep();
        } else if (!ClientUtils.checkUserSessionExpired(SetupCrowdfundedHandednessActivity.this, response.code())
                   && !isFinishing()) {
          DialogUtils.showResponseErrorDialog(activityContext, response);
        }
      }

      @Override
      public void onFailure(Call<Lock> call, Throwable t) {
        dialog.dismiss();
        if (!isFinishing()) {
          DialogUtils.showErrorDialog(activityContext);
        }
      }
    });
  }

  private void startNextSetupStep() {
    // The video opens for a result under code 15, the code onActivityResult waits for to continue.
    Intent intent = createVideoIntent(activityContext, 4, true);
    startActivityForResult(intent, 15);
  }

  private void finishSetup() {
    // Sense settings open only when both hold: the lock model is FLORAL_SHOPPE and the device
    // supports Bluetooth LE.
    if (setupInfo.getLockType() == LockModel.FLORAL_SHOPPE && BluetoothSupport.isBluetoothLeSupported(activityContext)) {
      openSenseSettings();
    } else {
      Intent intent = new Intent(activityContext, SetupSuccessActivity.class);
      intent.putExtra("lock_uuid", updatedLock.getId());
      intent.putExtra("lock_name", updatedLock.getName());
      intent.putExtra("lock_model", updatedLock.getModel());
      startActivityForResult(intent, 21);
    }

    // On either path this screen closes right after the next screen starts.
    finish();
  }

  private void openSenseSettings() {
    Intent intent = new Intent(activityContext, SetupSenseSettingsActivity.class);
    intent.putExtra("lock_uuid", updatedLock.getId());
    intent.putExtra("lock_name", updatedLock.getName());
    intent.putExtra("lock_model", updatedLock.getModel());
    startActivity(intent);

    finish();
  }

}
