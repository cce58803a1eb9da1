/*
 * Shows fixed instructions under the firmware update title. Its only action closes the screen and
 * returns to whatever started it.
 */
package com.quavilor.android.activities.firmware;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;

/**
 * Static screen opened from DfuActivity: how to put the lock into update mode. The back button
 * returns to the update screen.
 */
public class PrepareQuavilorUpdateActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_prepare_layout);
        ButterKnife.bind(this);
        setupToolbar(toolbar, R.string.firmware_update, true);
    }

    @OnClick(R.id.back_button)
    public void backClicked() {
        // No result is set, so the caller cannot tell this exit from the system Back button.
        finish();
    }
}
