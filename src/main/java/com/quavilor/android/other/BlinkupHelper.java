/*
 * Thin static wrappers over BlinkupController: setup uses the controller the caller passes in,
 * while clearing uses the shared getInstance().
 */
package com.quavilor.android.other;

import android.app.Activity;

import com.electricimp.blinkup.BlinkupController;

/**
 * Starts the BlinkUp screen flash. The flash screen returns to the caller's onActivityResult,
 * where RESULT_OK starts token polling.
 */
public class BlinkupHelper {

    /**
     * Flashes the network name and password to the device.
     */
    public static void startSetup(Activity activity, BlinkupController controller, String ssid, String password) {
        controller.setupDevice(activity, ssid, password);
    }

    /**
     * Flashes a clear command that erases the device's Wi-Fi settings.
     */
    public static void clearDevice(Activity activity) {
        // Clearing needs no network credentials, so the caller does not have to hold a controller.
        BlinkupController.getInstance().clearDevice(activity);
    }
}
