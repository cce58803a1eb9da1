/*
 * Shows a spinning arrow while polling the server every five seconds until a bridge reports a
 * nearby lock, then pairs with that lock and opens the success screen. pollBridge works in two
 * phases: while bridgeId is null it looks up the bridge id from the hardware id, and once that is
 * set it asks for the bridge's locks. onResume starts polling and a sixty-second timeout together
 * on one shared handler. onPause and the timeout both clear that handler and cancel pollCall, so
 * no delayed retry survives them. A single lock is paired at once; several open a chooser, and the
 * picked lock is paired.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.BaseResponse;
import com.quavilor.android.retrofit.classes.BridgeResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupBridgeDiscoveringActivity extends SetupBaseActivity {

  /**
   * Delay in milliseconds before the next poll, used after every response and every non-cancelled
   * failure in both phases.
   */
  private static final long CHECK_INTERVAL = 5000;
  /**
   * Milliseconds after onResume, or after Keep Looking, before polling stops and the user is asked
   * whether to continue.
   */
  private static final long TIME_OUT       = 60000;

  private Context activityContext;

  @BindView(R.id.toolbar) Toolbar            toolbar;
  @BindView(R.id.detect_spinning_image_view) AppCompatImageView spinningArrowImageView;

  /**
   * Set by every successful lock poll, so it can be null; the chooser's click handler reads from
   * it by the picked index.
   */
  private List<Lock> locks;
  /**
   * Holds both the poll retries and the timeout, so one removeCallbacksAndMessages(null) call
   * drops both.
   */
  private Handler handler;
  /**
   * Read from the "hardware_id" intent extra; it is used only for the bridge id lookup.
   */
  private String  hardwareId;
  /**
   * Stays null until a lookup response succeeds; once set, pollBridge switches to the lock phase,
   * and pairLock uses the same value.
   */
  private String  bridgeId;
  /**
   * The poll in flight. Pause and the timeout cancel it, so a late answer starts no second loop.
   */
  private Call<BridgeResponse> pollCall;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setup_bridge_discovering_layout);
    ButterKnife.bind(this);
    // Kept so the anonymous callbacks and dialogs can reach the activity.
    activityContext = this;

    setupToolbar(toolbar, R.string.title_setup_blink_up, true);

    hardwareId = getIntent().getStringExtra("hardware_id");

    startSpinnerAnimation();

    // Created before onResume first runs, because onResume, onPause and every callback use it.
    handler = new Handler();
  }

  @Override
  protected void onResume() {
    // Each resume restarts polling and a full sixty-second window; bridgeId is kept, so a resumed
    // screen goes straight to the lock phase.
    pollBridge();
    startDiscoveryTimeout();
    super.onResume();
  }

  @Override
  protected void onPause() {
    // Drops pending retries and the pending timeout, so nothing runs while the screen is paused.
    handler.removeCallbacksAndMessages(null);
    // A cancelled call reports to onFailure, where isCanceled() stops it from posting another
    // poll.
    if (pollCall != null) pollCall.cancel();
    super.onPause();
  }

  @OnClick(R.id.skip_button)
  public void skipPressed() {
    finish();
  }

  private void startSpinnerAnimation() {
    // Turns the arrow a full circle around its own centre (0.5, 0.5 of its size) every 2000 ms at
    // constant speed, repeating without end.
    RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setDuration(2000);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    spinningArrowImageView.startAnimation(rotateAnimation);
  }

  // First resolves the bridge id from the hardware id, then polls the bridge for discovered locks.
  private void pollBridge() {
    // Returns without posting a retry, so polling stops here; the timeout posted with it still
    // fires and offers Keep Looking.
    if (!NetworkUtils.isNetworkAvailable()) {
      DialogUtils.showNoConnectionDialog(activityContext);
      return;
    }

    QuavilorClient client = QuavilorApplication.getClient();
    // Like the network check, this returns without a retry and leaves only the pending timeout.
    if (client == null) {
      DialogUtils.showErrorDialog(activityContext);
      return;
    }

    // Lookup phase: the bridge id is not known yet.
    if (bridgeId == null) {
      pollCall = client.getBridgeSerial(hardwareId);
      pollCall.enqueue(new Callback<BridgeResponse>() {
        @Override
        public void onResponse(Call<BridgeResponse> call, Response<BridgeResponse> response) {
          if (response.isSuccessful()) {
            // Any successful response sets bridgeId; if the body gives null, the next poll repeats
            // the lookup.
            bridgeId = response.body().getBridgeId();
          } else {
            // Error codes go to the session-expiry check, and polling still goes on below.
            ClientUtils.checkUserSessionExpired(SetupBridgeDiscoveringActivity.this, response.code());
          }
          // Every lookup response, success or error, schedules the next poll unless the activity
          // is going away; success only changes which phase runs next.
          if (!isFinishing() && !isDestroyed()) {
            handler.postDelayed(new Runnable() {
              public void run() {
                pollBridge();
              }
            }, CHECK_INTERVAL);
          }
        }

        @Override
        public void onFailure(Call<BridgeResponse> call, Throwable t) {
          // A cancelled call comes from onPause or the timeout and must not restart the loop;
          // other failures retry after the interval.
          if (!call.isCanceled() && !isFinishing() && !isDestroyed()) {
            handler.postDelayed(new Runnable() {
              public void run() {
                pollBridge();
              }
            }, CHECK_INTERVAL);
          }
        }
      });
    } else {
      // Lock phase: bridgeId is known, so the bridge's discovered locks are requested.
      pollCall = client.getBridgeLocks(bridgeId);
      pollCall.enqueue(new Callback<BridgeResponse>() {
        @Override
        public void onResponse(Call<BridgeResponse> call, Response<BridgeResponse> response) {
          if (response.isSuccessful()) {
            locks = response.body().getLocks();
            // A null or empty list falls through to the retry below; one lock is paired at once;
            // two or more open the chooser.
            if (locks != null && !locks.isEmpty()) {
              // This also removes the pending timeout, so the failure dialog cannot appear while
              // pairing runs.
              handler.removeCallbacksAndMessages(null);
              if (locks.size() > 1) {
                showLockChooser();
              } else {
                pairWithLock(locks.get(0));
              }
              // Returns here so no further poll is posted once a lock has been found.
              return;
            }
          } else {
            ClientUtils.checkUserSessionExpired(SetupBridgeDiscoveringActivity.this, response.code());
          }
          if (!isFinishing() && !isDestroyed()) {
            handler.postDelayed(new Runnable() {
              public void run() {
                pollBridge();
              }
            }, CHECK_INTERVAL);
          }
        }

        @Override
        public void onFailure(Call<BridgeResponse> call, Throwable t) {
          if (!call.isCanceled() && !isFinishing() && !isDestroyed()) {
            handler.postDelayed(new Runnable() {
              public void run() {
                pollBridge();
              }
            }, CHECK_INTERVAL);
          }
        }
      });
    }
  }

  private void showLockChooser() {
    // The index given by the dialog is used directly on locks, so the dialog's entries must follow
    // the list's order.
    DialogUtils.showLockPickerDialog(this, locks, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        pairWithLock(locks.get(which));
      }
    });
  }

  private void openSuccessScreen(String lockName) {
    Intent intent = new Intent(activityContext, SetupSuccessActivity.class);
    // Tells the success screen it was reached through the bridge flow, and passes the lock's name
    // for display.
    intent.putExtra("is_bridge", true);
    intent.putExtra("lock_name", lockName);
    startActivity(intent);
  }

  private void startDiscoveryTimeout() {
    // Posted on the shared handler, so onPause or a found lock removes it before it fires.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Polling stops as soon as the timeout fires; Keep Looking starts it and the timeout again.
        handler.removeCallbacksAndMessages(null);
        // Cancelling the call in flight keeps its callbacks from posting another retry after the
        // handler was cleared.
        if (pollCall != null) pollCall.cancel();
        if (!isFinishing() && !isDestroyed()) {
          DialogUtils.showConfirmationDialog(activityContext,
                        "Quavilor Discovery Failed",
                        "Bridge could not find a nearby Quavilor. Do you want to keep looking for Lockitrons?",
                        "Keep Looking", "Skip", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // The positive button restarts polling and a fresh timeout; any other button
                  // closes the screen.
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                    pollBridge();
                    startDiscoveryTimeout();
                  } else {
                    finish();
                  }
                }
              });
        }
      }
    }, TIME_OUT);
  }

  /**
   * Nothing happens if there is no client. On success the success screen opens and this one
   * finishes; error responses and failures only show a dialog, and polling has already stopped.
   */
  private void pairWithLock(final Lock lock) {
    QuavilorClient client = QuavilorApplication.getClient();
    if (client != null) {
      client.pairLock(bridgeId, lock.getId(), true).enqueue(new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
          if (response.isSuccessful()) {
            openSuccessScreen(lock.getName());
            finish();
          } else {
            DialogUtils.showErrorDialog(activityContext);
          }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
          DialogUtils.showFailureDialog(activityContext);
        }
      });
    }
  }
}
