/*
 * On creation, fetches the shared analytics tracker. Unless a subclass opts out of requiring
 * login, it sends a user without a session to the welcome screen and closes the current activity.
 * It also offers a helper that installs a toolbar as the action bar, and it maps the toolbar's
 * home button to back navigation.
 */
package com.quavilor.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.analytics.Tracker;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.activities.welcome.WelcomeActivity;
import com.quavilor.android.other.SessionManager;

/**
 * Base of the app's screens: the analytics tracker, the login gate and the toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    protected Tracker tracker;

    /**
     * A screen that needs a login and has none goes to Welcome; finishing here skips the rest of
     * its lifecycle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = QuavilorApplication.getTracker();
        if (requiresLogin() && !SessionManager.isLoggedIn()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    /**
     * Screens open before login override this with false.
     */
    protected boolean requiresLogin() {
        return true;
    }

    protected void setupToolbar(Toolbar toolbar, int titleRes, boolean showHomeAsUp) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the bar backed by the toolbar just set, so this call must
        // follow setSupportActionBar.
        actionBar.setTitle(titleRes);
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /**
     * Up goes back, through the screen's own onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items fall through to the framework's handling.
        return super.onOptionsItemSelected(item);
    }
}
