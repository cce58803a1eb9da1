/*
 * Points the app's config at a server on loopback, launches it under Robolectric, and prints the
 * last screen reached with its visible non-empty texts.
 */
package com.quavilor.android.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilor.android.activities.LaunchActivity;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric hosts the app, the stand-in server runs on loopback, and the
 * launcher opens as a user's tap would. Prints the screen that opens: its activity and visible
 * texts. Run with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        try {
            AppConfig.apiBaseUrl = server.url();
            AppConfig.pushHost = server.pushHost();
            AppConfig.pushPort = server.pushPort();
            AppConfig.pushEncrypted = false;

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
            Activity shown = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
            // follow the screens the launcher hands on to, as the system would start them
            Intent next;
            // The loop ends once a set-up screen starts no further activity, leaving shown as the
            // last one.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(activityClass(next), next).setup();
                shown = controller.get();
            }
            System.out.println("Screen: " + shown.getClass().getName());
            print(shown.getWindow().getDecorView());
        } finally {
            server.shutdown();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
