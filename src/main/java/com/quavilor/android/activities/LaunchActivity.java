/*
 * Chooses the first screen from the session state and the launching Intent, starts it, and then
 * finishes itself. Only two extras and the data URI's id parameter are read; everything else on
 * the Intent is dropped.
 */
package com.quavilor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavilor.android.activities.account.LoginActivity;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.activities.welcome.WelcomeActivity;
import com.quavilor.android.other.SessionManager;

/**
 * The launcher: routes to the Dashboard when logged in, else to Welcome, and hands on what a
 * notification or an activation link sent. It shows nothing itself.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent next;
        if (SessionManager.isLoggedIn()) {
            // The Dashboard opens the stored lock, so a notification's lock is stored first.
            if (intent.hasExtra("parameter_extra_lock_uuid")) {
                SessionManager.setLockUuid(intent.getStringExtra("parameter_extra_lock_uuid"));
            }
            next = new Intent(this, DashboardActivity.class);
            // The page value is copied as given; when the extra is absent the Dashboard receives
            // no page extra at all.
            if (intent.hasExtra("parameter_extra_page")) {
                next.putExtra("parameter_extra_page", intent.getStringExtra("parameter_extra_page"));
            }
        } else {
            // An activation link carries its token as "id" (see BranchData); Login activates with it.
            Uri link = intent.getData();
            // getQueryParameter returns null when the URI has no id parameter, so a link without
            // one falls through to Welcome just as a launch without data does.
            String activationToken = link == null ? null : link.getQueryParameter("id");
            if (activationToken != null) {
                next = new Intent(this, LoginActivity.class);
                next.putExtra("parameter_activation_token", activationToken);
            } else {
                next = new Intent(this, WelcomeActivity.class);
            }
        }
        startActivity(next);
        // Finishing removes the routing screen from the back stack, so Back from the next screen
        // does not come back here.
        finish();
    }
}
