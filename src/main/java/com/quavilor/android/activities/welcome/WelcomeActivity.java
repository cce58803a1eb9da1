/*
 * The first screen for signed-out users, with register, login and compatibility-check buttons that
 * each start their activity for a result. On every resume it checks the session. If the user is
 * logged in and a current user exists, it forwards to LaunchActivity and finishes; otherwise it
 * may show a session-expired dialog. Any child activity that returns RESULT_OK also finishes this
 * screen.
 */
package com.quavilor.android.activities.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.quavilor.android.R;
import com.quavilor.android.activities.LaunchActivity;
import com.quavilor.android.activities.account.LoginActivity;
import com.quavilor.android.activities.account.RegisterActivity;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.SessionManager;

public class WelcomeActivity extends BaseActivity {

	private Context activityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		ButterKnife.bind(this);

		activityContext = this;

		tracker.setScreenName("Welcome");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

  @Override
  protected void onResume() {
    super.onResume();

    User user = User.getCurrentUser();
    // Both conditions must hold to skip this screen. A logged-in session with no current User
    // still counts as signed out.
    if (!SessionManager.isLoggedIn() || user == null) {
			showSessionExpiredMessage();
		} else {
			// Already logged in: continue to the launch screen
			startActivity(new Intent(this, LaunchActivity.class));
			finish();
		}
  }

	private void showSessionExpiredMessage() {
		// The flag comes from the current intent. setIntent(null) afterwards makes getIntent()
		// return null on later resumes, so the dialog shows once rather than on every return.
		boolean expired = getIntent() != null && getIntent().getBooleanExtra("session_expired", false);
		if (expired) {
			DialogUtils.showMessageDialog(
					activityContext,
					getString(R.string.dialog_title_session_expired),
					getString(R.string.dialog_message_session_expired));
			setIntent(null);
		}
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@OnClick(R.id.create_account_button)
	public void createAccountClicked() {
		// Request codes 12, 10 and 22 are passed, but onActivityResult never inspects them; only
		// the result code matters.
		startActivityForResult(new Intent(this, RegisterActivity.class),
        12);
	}

	@OnClick(R.id.login_button)
	public void loginClicked() {
		startActivityForResult(new Intent(this, LoginActivity.class),
        10);
	}

	@OnClick(R.id.check_compatibility_layout)
	public void checkCompatibilityClicked() {
		startActivityForResult(new Intent(this, CompatibilityActivity.class),
				22);
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For example, a login that returns RESULT_OK closes this screen. A cancel or any other code
    // leaves it in place, and onResume runs its session check again.
    if (resultCode == RESULT_OK) {
      finish();
    }
  }
}
