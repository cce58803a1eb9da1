package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavilor.android.activities.setup.data.LockSetupData;
import com.quavilor.android.base.BaseActivity;

/**
 * Base for setup pages; setupInfo is carried from page to page under the "setup_information"
 * extra.
 */
public abstract class SetupBaseActivity extends BaseActivity {

	protected LockSetupData setupInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read the setup information object from intent or create a new object
		setupInfo = getIntent().getParcelableExtra("setup_information");
		// When the extra is missing, a fresh LockSetupData is used, so setupInfo is non-null once
		// this method returns.
		if (setupInfo == null) {
			setupInfo = new LockSetupData();
		}
	}

	protected Intent createSetupIntent(Context context, Class<?> cls) {
		// Creates an intent that carries the setup information along
		Intent intent = new Intent(context, cls);
		intent.putExtra("setup_information", setupInfo);
		return intent;
	}

	/**
	 * SetupVideoActivity accepts videoCode 1 to 4; any other value makes that page finish at once.
	 */
	protected Intent createVideoIntent(Context context, int videoCode, boolean closeOnCompletion) {
		// Creates an intent for the setup video activity
		Intent intent = new Intent(context, SetupVideoActivity.class);
		intent.putExtra("setup_information", setupInfo);
		intent.putExtra("setup_video", videoCode);
		intent.putExtra("close_on_completion", closeOnCompletion);
		return intent;
	}
}
