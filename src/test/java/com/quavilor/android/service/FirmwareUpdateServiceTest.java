/*
 * Checks that closing the setup success screen of a new lock starts FirmwareUpdateService, and
 * that the service posts the setup reminder after exactly fifteen seconds and then stops itself.
 * The activity is built and destroyed. The intent it started is taken from the application shadow
 * and handed to a service controller. The main looper is then moved forward by hand, first 14 s
 * and then 1 s more, which pins the delay to the second.
 */
package com.quavilor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavilor.android.R;
import com.quavilor.android.activities.setup.SetupSuccessActivity;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.other.SessionManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J36: leaving the setup success page of a new lock reminds the user, 15 s later, to update it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateServiceTest {

    @Test
    public void setupSuccessSchedulesTheUpdateReminder() {
        Context app = RuntimeEnvironment.getApplication();
        SessionManager.saveCredentials("token", "user-1", "lock-1");
        Robolectric.buildActivity(SetupSuccessActivity.class, new Intent()
                .putExtra("lock_uuid", "lock-1").putExtra("lock_name", "Front")
                .putExtra("lock_model", LockModel.FLORAL_SHOPPE)).setup().destroy();
        // getNextStartedService hands back the intent the activity sent, so the service built
        // below sees the same extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FirmwareUpdateService.class.getName(), started.getComponent().getClassName());

        ServiceController<FirmwareUpdateService> service = Robolectric.buildService(FirmwareUpdateService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After 14 s of looper time, no notification may be active yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(0, manager.getActiveNotifications().length);

        // The one further second reaches 15 s, so the reminder must be the first active
        // notification now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification shown = manager.getActiveNotifications()[0].getNotification();
        assertEquals(app.getString(R.string.notification_title_bolt_setup), shadowOf(shown).getContentTitle());
        // The service ends itself once the reminder is posted; nothing else in the test stops it.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
