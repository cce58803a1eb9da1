/*
 * Detail page for one LockInfo passed in the "lock_info" extra. After ButterKnife binding in
 * onCreate, the entry's title, help text and serial image fill the three bound views.
 */
package com.quavilor.android.activities.setup;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.LockInfo;

public class SetupSerialHelpDetailActivity extends BaseActivity {

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.model_text_view) AppCompatTextView titleTextView;
	@BindView(R.id.serial_description_text_view) AppCompatTextView serialDescriptionTextView;
	@BindView(R.id.serial_image_view) AppCompatImageView serialImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_serial_help_detail_layout);
		ButterKnife.bind(this);

		setupToolbar(toolbar, R.string.title_setup_serial_help, true);
		// Must follow ButterKnife.bind, since showLockInfo writes to the bound views.
		showLockInfo();
	}

	private void showLockInfo() {
		// Without the extra, the views keep their layout defaults, as when the page is opened some
		// other way than through the help list.
		if (getIntent().hasExtra("lock_info")) {
			LockInfo lockInfo = getIntent().getParcelableExtra("lock_info");
			titleTextView.setText(lockInfo.getTitle());
			serialDescriptionTextView.setText(lockInfo.getHelpText());
			serialImage.setImageResource(lockInfo.getSerialImage());
		}
	}
}
