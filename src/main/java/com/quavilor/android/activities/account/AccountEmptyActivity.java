/*
 * Waits for the account's first lock. A refresh fetches the locks, and when at least one comes
 * back it sorts them, stores them locally and replaces this screen with the dashboard. Setup
 * returns here under request code 14, and that return triggers the same refresh.
 */
package com.quavilor.android.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.activities.setup.SetupDetectActivity;
import com.quavilor.android.activities.support.SupportActivity;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shown when the account has no locks. Refresh opens the dashboard once the server lists a lock;
 * the other buttons start lock setup (as the dashboard's install entry does) or support.
 */
public class AccountEmptyActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_empty_layout);
        ButterKnife.bind(this);
        setupToolbar(toolbar, R.string.app_name, false);
    }

    @OnClick(R.id.refresh_button)
    public void refreshButtonClicked() {
        // The network check comes first, so no request is queued while offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.showConnectionError(this);
            return;
        }
        QuavilorClient client = QuavilorApplication.getClient();
        // A null client means no one is logged in, and the tap then does nothing.
        if (client == null) {
            return;
        }
        client.getLocks().enqueue(new Callback<List<Lock>>() {
            @Override
            public void onResponse(Call<List<Lock>> call, Response<List<Lock>> response) {
                if (response.isSuccessful()) {
                    List<Lock> locks = response.body();
                    // Still no lock: the screen stays as it is.
                    if (locks != null && !locks.isEmpty() && !isFinishing()) {
                        // Sorting uses Lock's own ordering, so the stored list and the dashboard
                        // see the locks in that order.
                        Collections.sort(locks);
                        // The locks are stored before the dashboard starts, so they are already
                        // saved locally when it opens.
                        DatabaseSync.syncLocks(locks);
                        startActivity(new Intent(AccountEmptyActivity.this, DashboardActivity.class));
                        finish();
                    }
                } else {
                    // Any failed status goes to the session-expiry check with its code; nothing
                    // else is shown here.
                    ClientUtils.checkUserSessionExpired(AccountEmptyActivity.this, response.code());
                }
            }

            // Transport failures are ignored with no message, and the user can simply tap refresh
            // again.
            @Override
            public void onFailure(Call<List<Lock>> call, Throwable t) {}
        });
    }

    @OnClick(R.id.set_up_quavilor_button)
    public void setUpQuavilorButtonClicked() {
        startActivityForResult(new Intent(this, SetupDetectActivity.class), 14);
    }

    // Setup may have added a lock: refresh as the button does.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled setup still triggers a refresh.
        if (requestCode == 14) refreshButtonClicked();
    }

    @OnClick(R.id.support_button)
    public void supportButtonClicked() {
        startActivity(new Intent(this, SupportActivity.class));
    }
}
