// Stand-in for Electric Imp BlinkUp's BlinkupController. The flash needs a device: the stand-in
// device keeps the Wi-Fi it was flashed with, and token-status polling answers with what that
// device reports (set by a test): online with an impee and agent id, an error, or nothing, which
// ends the polling with a time-out. A test may also have the user back out of the next flash.
package com.electricimp.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class BlinkupController {

    // The flash's result comes back to the caller's onActivityResult under this request code.
    public static final int FLASH_REQUEST_CODE = 2000;
    static final long POLL_TIMEOUT_MILLIS = 60000;

    private static final BlinkupController instance = new BlinkupController();

    private String wifiSsid;
    private String wifiPassword;
    private JSONObject deviceOnline;
    private String deviceError;
    private Handler handler;
    private Runnable pendingReport;
    private boolean cancelNextFlash;

    public static BlinkupController getInstance() {
        return instance;
    }

    // The stand-in device takes the Wi-Fi; the flash then ends with RESULT_OK, as its screen would,
    // or, when the user backs out, with RESULT_CANCELED and nothing flashed.
    public synchronized void setupDevice(Activity activity, String ssid, String password) {
        if (cancelNextFlash) {
            cancelNextFlash = false;
            finishFlash(activity, Activity.RESULT_CANCELED);
            return;
        }
        wifiSsid = ssid;
        wifiPassword = password;
        finishFlash(activity, Activity.RESULT_OK);
    }

    // A flash that erases the device's Wi-Fi.
    public void clearDevice(Activity activity) {
        wifiSsid = null;
        wifiPassword = null;
        finishFlash(activity, Activity.RESULT_OK);
    }

    /**
     * No server is polled: the callback gets the report the test set, at once, or onTimeout after
     * POLL_TIMEOUT_MILLIS when there is none.
     */
    public synchronized void getTokenStatus(final TokenStatusCallback callback) {
        cancelTokenStatusPolling();
        final JSONObject online = deviceOnline;
        final String error = deviceError;
        pendingReport = new Runnable() {
            @Override
            public void run() {
                if (online != null) callback.onSuccess(online);
                else if (error != null) callback.onError(error);
                else callback.onTimeout();
            }
        };
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(pendingReport, online != null || error != null ? 0 : POLL_TIMEOUT_MILLIS);
    }

    public synchronized void cancelTokenStatusPolling() {
        if (pendingReport != null) handler.removeCallbacks(pendingReport);
        pendingReport = null;
    }

    // What the stand-in device reports: online, an error, or nothing (polling times out).
    public synchronized void deviceReportsOnline(String impeeId, String agentId) {
        try {
            deviceOnline = new JSONObject()
                    .put("impee_id", impeeId)
                    .put("agent_url", "https://agent.example/" + agentId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        deviceError = null;
    }

    public synchronized void deviceReportsError(String error) {
        deviceOnline = null;
        deviceError = error;
    }

    // The user backs out of the next flash screen.
    public synchronized void userCancelsNextFlash() {
        cancelNextFlash = true;
    }

    public synchronized void deviceReportsNothing() {
        deviceOnline = null;
        deviceError = null;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    private static void finishFlash(final Activity activity, final int resultCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, FLASH_REQUEST_CODE, resultCode, null);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
