package com.quavilor.android.activities.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.service.FirmwareUpdateService;


/**
 * Final setup page. It shows a bridge message when "is_bridge" is set, and otherwise the layout's
 * default text.
 */
public class SetupSuccessActivity extends BaseActivity {

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.success_message_text_view) AppCompatTextView successMessage;

	private String lockUuid;
	private String lockName;

	private LockModel lockModel;
	private boolean isBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_success_layout);
		ButterKnife.bind(this);

		setupToolbar(toolbar, R.string.title_setup_success, false);
		readIntentExtras(getIntent());
		showSuccessMessage();
	}

	private void showSuccessMessage() {
		// If the bridge is connected show custom success message
		if (isBridge) {
			// If lock name is available use more descriptive message
			if (lockName != null) {
				String message = getString(R.string.setup_success_bridge_with_lock_message, lockName);
				successMessage.setText(message);
			} else {
				successMessage.setText(R.string.setup_success_bridge_message);
			}
		}
	}

	private void readIntentExtras(Intent intent) {
		lockUuid = intent.getStringExtra("lock_uuid");
		lockName = intent.getStringExtra("lock_name");
		isBridge = intent.getBooleanExtra("is_bridge", false);

		// A missing extra or a failed read or cast leaves lockModel null, which skips starting the
		// service.
		try {
			lockModel = (LockModel) intent.getSerializableExtra("lock_model");
		} catch (Exception e) {
			lockModel = null;
		}
	}

	@Override
	protected void onDestroy() {
		// If the lock is a floral shoppe then start a service for it
		if (lockModel == LockModel.FLORAL_SHOPPE && !isChangingConfigurations()) {
			// Started when the page is destroyed, whichever way it was closed, but not when it is
			// only recreated, as on rotation.
			startFirmwareUpdateService();
		}

		super.onDestroy();
	}

	@OnClick(R.id.finish_button)
	public void finishClicked() {
		finish();
	}

	private void startFirmwareUpdateService() {
		Intent serviceIntent = new Intent(this, FirmwareUpdateService.class);
		// Passed on exactly as read from this page's intent, so either may be null when its extra
		// was absent.
		serviceIntent.putExtra("lock_uuid", lockUuid);
		serviceIntent.putExtra("lock_name", lockName);
		startService(serviceIntent);
	}
}
