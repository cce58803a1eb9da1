/*
 * Runs a foreground service that watches sensors for a triple tap for up to 20 minutes. On a
 * triple tap it vibrates and starts BluetoothLeConnectionService with parameter_sense_mode 3. The
 * static start and stop methods send action intents that onStartCommand handles, so every stop,
 * including the timeout and the triple tap, ends in stopForeground and stopSelf. arm registers the
 * listener and schedules the timeout; disarm unregisters it and cancels the timeout.
 */
package com.quavilor.android.service.tapToUnlock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.quavilor.android.R;
import com.quavilor.android.bluetooth.sense.BluetoothLeConnectionService;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.NotificationHelper;

public class TapToUnlockService extends Service implements TapListener {

    /**
     * This flag guards arm and disarm, so repeated calls do nothing and the timeout is posted at
     * most once per arming.
     */
    private boolean armed = false;

    private SensorHelper sensorHelper;
    Sensor accelerometer, gyroscope; // sensors to get
    private TapSensorListener tapSensorListener;
    private Handler handler;
    private Runnable timeoutRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler and the runnable are built once per instance, before any intent arrives, so
        // disarm always cancels the same runnable that arm posted.
        initTimeout();
    }

    private void initTimeout() {
        handler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                TapToUnlockService.stop(getApplicationContext());
            }
        };
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // When a start arrives while the service is armed, it first disarms, which unregisters the
        // old listener before its reference is replaced. It then re-arms, which restarts the
        // 20-minute timeout.
        if (intent.getAction().equals(AppConfig.startForegroundAction)) {

            Notification notification = NotificationHelper.buildTapToUnlockNotification(this,
                    getString(R.string.notification_title_tap_to_unlock),
                    getString(R.string.notification_message_initialize_tap_to_unlock));
            startForeground(AppConfig.foregroundNotificationId, notification);

            sensorHelper = SensorHelper.getInstance(getApplicationContext());

            disarm();
            tapSensorListener = new TapSensorListener(this);
            arm();
        } else if (intent.getAction().equals(AppConfig.stopForegroundAction)) {
            stopForeground(true);
            stopSelf();
        }

        // If the process is killed, pending intents are delivered again, so a start re-arms and a
        // stop stops again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disarm();
    }

    private void disarm() {
        if (!armed) {
            return;
        }

        if (sensorHelper != null) {
            sensorHelper.unregisterListener(tapSensorListener);
        }

        armed = false;
        tapSensorListener.setState(0);
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Register the sensors to be watched - this enables detection of triple taps.
     */
    private void arm() {
        if (armed) {
            return;
        }

        accelerometer = sensorHelper.getAccelerometer();
        gyroscope = sensorHelper.getGyroscope();
        Sensor proximitySensor = sensorHelper.getProximitySensor();

        tapSensorListener.setState(1);

        // Registration requires both an accelerometer and a gyroscope. When both exist, the
        // listener is registered for the accelerometer and the proximity sensor. armed is set and
        // the timeout posted either way.
        if (accelerometer != null && gyroscope != null) {
            sensorHelper.registerListener(tapSensorListener, accelerometer);
            sensorHelper.registerListener(tapSensorListener, proximitySensor);
        }

        armed = true;
        // stop listening after 20 minutes
        handler.postDelayed(timeoutRunnable, 1200000L);
    }

    @Override
    public void showReadyNotification() {
        Notification notification = NotificationHelper.buildTapToUnlockNotification(this,
                getString(R.string.notification_title_tap_to_unlock),
                getString(R.string.notification_message_tap_to_unlock));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Reusing the foreground notification id replaces the initializing text instead of adding
        // a second notification.
        notificationManager.notify(AppConfig.foregroundNotificationId, notification);
    }

    @Override
    public void onTripleTap() {
        Log.d("SENSORS", "--------------TRIPLE TAP--------------");

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once.
        v.vibrate(AppConfig.vibratePattern, -1);

        Intent commandIntent = new Intent(this, BluetoothLeConnectionService.class);
        commandIntent.putExtra("parameter_sense_mode", 3);
        startService(commandIntent);

        // Stopping goes through a stop intent, so onDestroy disarms and no further triple taps are
        // raised.
        stop(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TapToUnlockService.class);
        intent.setAction(AppConfig.startForegroundAction);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, TapToUnlockService.class);
        intent.setAction(AppConfig.stopForegroundAction);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
